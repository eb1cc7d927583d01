/*
 * Lists, pages, looks up, counts and deletes videos in the MediaStore external video table, and
 * also allows deletion by a raw condition through ISqliteDbDel. The three read methods ask for the
 * same twelve columns and pass the cursor to VideoBean for conversion, closing it in finally.
 * Listings are sorted newest first by DATE_ADDED. erase deletes each video file on disk and then
 * removes all rows. Unlike the query methods, delete and deleteAllRecords catch nothing, so
 * resolver exceptions reach the caller.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.VideoBean;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.List;

public class VideoOperaDb implements IOperaDb<VideoBean>, ISqliteDbDel {

	/**
	 * Log tag is taken from VideoBean's name, so messages from this class appear under the bean's
	 * tag.
	 */
	private static final String TAG = VideoBean.class.getName();

	@Override
	public List<VideoBean> queryAll() {
		List<VideoBean> voList = null;
		String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM };
		Cursor cursor = null;
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		try {
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					MediaStore.Video.Media.DATE_ADDED + " desc");
			voList = VideoBean.cursorToVideoBean(cursor);
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "qurey video:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return voList;
	}

	@Override
	public List<VideoBean> pageQurery(String startIndex, String pageNum,String bucketId) {
		Cursor cursor = null;
		List<VideoBean> voList = null;
		String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM };
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		try {
			// Parsing and formatting again trims and normalises the input, so " 20 " becomes "20".
			// Non-numeric text throws NumberFormatException, which is caught below and leaves
			// voList null.
			String limit = String.valueOf(Long.parseLong(pageNum.trim()));
			String offset = String.valueOf(Long.parseLong(startIndex.trim()));
			// This query overload has no limit parameter, so limit and offset are appended to the
			// sort order. With pageNum 20 and startIndex 40 the clause becomes "date_added desc
			// limit 20 offset 40", which returns rows 41 to 60.
			String sortOrder = MediaStore.Video.Media.DATE_ADDED + StringUtils.format(" desc limit %s offset %s", limit, offset);
			// A null or empty bucketId means no filter, so every bucket is paged together.
			String selection = TextUtils.isEmpty(bucketId)?null:MediaStore.Video.Media.BUCKET_ID+"=?";
			String[] selectionArgs = TextUtils.isEmpty(bucketId)?null:new String[] { bucketId };
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,selection, selectionArgs, sortOrder);
			voList = VideoBean.cursorToVideoBean(cursor);
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "qurey video:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return voList;
	}
	
	@Override
	public VideoBean qurery(String prop, String val) {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		Cursor cursor = null;
		VideoBean vo = null;
		String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED,
				MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION,
				MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID,
				MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM };
		try {
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, prop + " = ?",
					new String[] { String.valueOf(val) }, null);
			// Only the first matching row becomes a bean.
			if (cursor != null && cursor.moveToFirst()) {
				vo = VideoBean.getVideoBean(cursor);
			}
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "Query by property:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return vo;

	}

	@Override
	public boolean delete(String id) {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		// No try block here, so resolver failures propagate; the result is false when no row has
		// that id.
		int rem = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "=?",
				new String[] { id });
		return rem > 0;
	}

	private boolean deleteAllRecords() {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		// Removes every video row; returns false when the table was already empty.
		int rem = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
		return rem > 0;
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean erase() {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		// The DATA constant from ImageColumns comes from MediaColumns, so it names the same path
		// column that the video table uses.
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
		if (cursor == null) {
			// A null cursor means nothing to erase, and the rows are left untouched.
			return true;
		}
		try {
			if (cursor.moveToFirst()) {
				do {
					// The per-row try lets one failing row be logged and skipped while the loop
					// moves on to the next path.
					try{
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					String path = cursor.getString(idx);
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
					}catch(Exception es){
						LogMessagerUtil.logDebug(TAG, "delete item video ex:"+es.getMessage());
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Catches failures in cursor movement itself; the loop ends, but the rows are still
			// deleted below.
			LogMessagerUtil.logDebug(TAG, "delete all video ex:"+e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// records are removed even when deleting the files failed
		return deleteAllRecords();
	}

	@Override
	public long[] getCount() {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		// counts[0] holds the number of rows and counts[1] the sum of _size in bytes. Aggregate
		// expressions in the projection make the provider return a single row.
		long[] counts = new long[2];
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "count(_id)" ,"sum(_size)"},
					null, null, null);
			if (cursor == null) {
				 // A null cursor gives {0, 0}; the finally block still runs after this return.
				 counts = new long[]{0, 0};
				 return counts;
			}
			// If there is no first row, both counts stay at their default of 0.
			if (cursor.moveToFirst()) {
				counts[0] = cursor.getLong(0);
				counts[1] = cursor.getLong(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return counts;
	}

	@Override
	public boolean deleteMultipleConditions(String condition) {
		try {
			ContentResolver resolver = MainApplication.getContext().getContentResolver();
			// condition is passed as a raw where clause with no bound arguments. True only if at
			// least one row matched, and any exception gives false.
			int rem = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,condition, null);
			return rem > 0;
		} catch (Exception e) {
		}
		return false;
	}
}
