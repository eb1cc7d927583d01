/*
 * Lists, looks up and wipes image thumbnail entries in the Android MediaStore, using the app-wide
 * ContentResolver from MainApplication. The read methods ask for _ID, DATA and IMAGE_ID and let
 * ThumbnailBean turn the cursor rows into beans. Every cursor is closed in a finally block.
 * Provider errors are logged and turned into a null or false result instead of being thrown. erase
 * first deletes the thumbnail files named in the DATA column, then removes all provider rows, so
 * the paths are read while the rows still exist.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.ThumbnailBean;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.List;

/**
 * 缩略图相关
 */
public class ThumbnailPhotoOperaDb implements IOperaDb<ThumbnailBean> {

	private static final String TAG = ThumbnailPhotoOperaDb.class.getCanonicalName();
	@Override
	public List<ThumbnailBean> queryAll() {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		// Stays null if the query throws, so callers get null rather than an empty list on
		// failure.
		List<ThumbnailBean> pictures = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA,
							MediaStore.Images.Thumbnails.IMAGE_ID }, null, null, null);
			pictures = ThumbnailBean.cursorToThumbnailBeans(cursor);
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "Query all thumbnail:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pictures;
	}

	@Override
	public List<ThumbnailBean> pageQurery(String startIndex, String pageNum, String bucketId) {
		return null;
	}

	@Override
	public ThumbnailBean qurery(String prop, String val) {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		Cursor cursor = null;
		ThumbnailBean pic = null;
		try {
			// prop is placed into the selection as a column name, and only val is bound as an
			// argument.
			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA,
							MediaStore.Images.Thumbnails.IMAGE_ID },
					prop + " = ?", new String[] { String.valueOf(val) }, null);
			// Only the first matching row is turned into a bean; any other matches are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				pic = ThumbnailBean.getThumbnailBean(cursor);
			}
		} catch (Exception e) {
			LogMessagerUtil.logERROR(TAG, "Query by property:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pic;
	}

	@Override
	public boolean delete(String id) {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		boolean flag = false;
		try {
			int rem = resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Thumbnails._ID + "=?", new String[] { id });
			// True only when at least one row was removed, so an id that matches nothing gives
			// false.
			flag = rem > 0;
		} catch (Exception e) {
			LogMessagerUtil.logDebug(TAG, e.toString());
		}
		return flag;
	}

	private boolean deleteAllRecords() {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		boolean flag = false;
		try {
			// A null where clause removes every thumbnail row; on an already empty table rem is 0
			// and the result is false.
			int rem = resolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null);
			flag = rem > 0;
		} catch (Exception e) {
			LogMessagerUtil.logDebug(TAG, e.toString());
		}
		return flag;
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean erase() {
		ContentResolver resolver = MainApplication.getContext().getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
		if (cursor == null) {
			if(cursor != null){
				cursor.close();
			}
			// A null cursor counts as nothing to erase: returns true and leaves the rows
			// untouched.
			return true;
		}
		boolean result = true;
		try {
			if (cursor.moveToFirst()) {
				do {
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					String path = cursor.getString(idx);
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			LogMessagerUtil.logDebug(TAG, "erase photo ex:" + e.toString());
			// Any exception while walking the cursor stops the loop, and the rows are then kept
			// because deleteAllRecords is skipped.
			result = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Rows are removed only after the file loop finished without error. For example, on an
		// empty table the loop is skipped and result is true, but deleteAllRecords finds 0 rows
		// and returns false.
		if (result == true) {
			return deleteAllRecords();
		} else {
			return result;
		}
	}
}
