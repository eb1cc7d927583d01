/*
 * Reads and deletes image entries in the external MediaStore image table through the application's
 * ContentResolver, turning rows into OriginPhotoBean objects. The query methods share one
 * ten-column projection and a newest-first order by DATE_ADDED. They page by appending limit and
 * offset to the sort text, and they return null rather than throw when the provider call fails.
 * The delete methods report success only when the provider removed at least one row. erase removes
 * the image files on disk before clearing every row. Each method opens and closes its own cursor,
 * and no state is kept between calls.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.OriginPhotoBean;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.List;

public class OriginPhotoOperaDb implements IOperaDb<OriginPhotoBean>, ISqliteDbDel {
    private static final String TAG = OriginPhotoOperaDb.class.getName();

    @Override
    public List<OriginPhotoBean> queryAll() {
        // Stays null if the query or conversion throws, so callers get null on failure rather than
        // an empty list.
        List<OriginPhotoBean> list = null;
        Cursor cursor = null;
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        try {
            // No selection, so every image on the external volume is returned, newest first, with
            // the columns the bean converter reads.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            }, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            // Conversion has to finish here, before the finally block closes the cursor it reads
            // from.
            list = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "qurey all original photos:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<OriginPhotoBean> pageQurery(String offset, String limit, String albumId) {
        List<OriginPhotoBean> list = null;
        Cursor cursor = null;
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        try {
            // A non-numeric offset or limit makes parseLong throw NumberFormatException; the catch
            // below logs it and the method returns null.
            long limitValue = Long.parseLong(limit);
            long offsetValue = Long.parseLong(offset);
            // Paging works by appending limit and offset to the ORDER BY text. For offset "20" and
            // limit "10" the sort becomes date_added desc limit 10 offset 20, which yields the
            // 21st to 30th newest images.
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + StringUtils.format(" desc limit %s offset %s", limitValue, offsetValue);
            String selection = null;
            String[] selectionArgs = null;
            // An empty or null albumId leaves selection null, so all albums are paged. Otherwise
            // only rows whose BUCKET_ID equals albumId are returned, with albumId passed as a
            // bound argument.
            if (!TextUtils.isEmpty(albumId)) {
                selection = MediaStore.Images.Media.BUCKET_ID + "=?";
                selectionArgs = new String[]{albumId};
            }
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            }, selection, selectionArgs, sortOrder);
            list = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "qurey  original photos:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public List<OriginPhotoBean> pageQurery(String offset, String limit, String bucketId, long lastTime) {
        List<OriginPhotoBean> list = null;
        Cursor cursor = null;
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        try {
            // The comparison is strict, so a photo whose DATE_ADDED equals lastTime is excluded.
            // lastTime must be in the same unit as DATE_ADDED (seconds since the epoch). Paging and
            // the bucket filter are as in the query above.
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + StringUtils.format(" desc limit %s offset %s", Long.parseLong(limit), Long.parseLong(offset));
            String selection = MediaStore.Images.Media.DATE_ADDED + ">" + lastTime;
            String[] selectionArgs = null;
            if (!TextUtils.isEmpty(bucketId)) {
                // Both conditions must hold. lastTime is written into the clause directly, while
                // the bucket id is bound as an argument.
                selection += " and " + MediaStore.Images.Media.BUCKET_ID + "=?";
                selectionArgs = new String[]{bucketId};
            }
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            }, selection, selectionArgs, sortOrder);
            list = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "qurey  original photos:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public OriginPhotoBean qurery(String colume, String value) {
        OriginPhotoBean originPhotoBean = null;
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // The column name is concatenated into the selection and only the value is bound, so
            // colume must name a real column of the image table.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.DATE_MODIFIED,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT
            }, colume + " = ?", new String[]{value}, null);
            // Only the first matching row is converted and later matches are ignored. No match
            // leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                originPhotoBean = OriginPhotoBean.getOriginPhotoBean(cursor);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query by property:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return originPhotoBean;
    }

    @Override
    public boolean delete(String id) {
        boolean success = false;
        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            // Success means at least one row was removed. An id with no row, or a provider
            // exception logged at debug level, gives false.
            int delete = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
            if (delete > 0) {
                success = true;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete image record failed:" + ex.getMessage());
        }
        return success;
    }

    private OriginPhotoBean parseQuery(String uri, Cursor cur) {
        OriginPhotoBean originPhotoBean = null;
        // Builds a bean from the cursor's first row only, reading columns by their literal names.
        // The given uri is stored as the url instead of the DATA column. Width, height and
        // modified time are left unset, and a null or empty cursor gives null.
        if (null != cur && cur.moveToFirst()) {
            originPhotoBean = new OriginPhotoBean();
            int id = cur.getInt(cur.getColumnIndex("_id"));
            String name = cur.getString(cur.getColumnIndex("_display_name"));
            long size = cur.getLong(cur.getColumnIndex("_size"));
            String bucketID = cur.getString(cur.getColumnIndex("bucket_id"));
            long date = cur.getLong(cur.getColumnIndex("date_added"));

            originPhotoBean.setSize(size);
            originPhotoBean.setUrl(uri);
            originPhotoBean.setId(id);
            originPhotoBean.setName(name);
            originPhotoBean.setCreateTime(date);
            originPhotoBean.setAlbumId(bucketID);
        }
        return originPhotoBean;
    }

    /**
     * 删除所有图片数据库记录
     */
    private boolean deleteAllRecords() {
        boolean success = false;
        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            // A null where clause applies the delete to every row of the external image table. The
            // result is true only if at least one row was deleted.
            int delete = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
            if (delete > 0) {
                success = true;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, ex.toString());
        }
        return success;
    }

    @Override
    public boolean erase() {
        boolean success = false;
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        // Only the path column is needed, because this pass deletes the files on disk while their
        // records still hold the paths.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, null
        );
        // A null cursor means nothing can be listed, and that counts as success.
        if (cursor == null) {
            if (cursor != null)
                cursor.close();
            return true;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    String imgPath = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows with an empty path or an already missing file are skipped. A file that
                    // fails to delete is not reported.
                    if (!TextUtils.isEmpty(imgPath)) {
                        File file = new File(imgPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Reached only when every row was walked without an exception; this flag gates the
            // record wipe below.
            success = true;
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "erase photo ex:" + ex.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            if (success) {
                // Records are cleared only after the cursor is closed and the file pass has
                // succeeded. The final result is the wipe's result, so it is false when the table
                // had no rows to delete.
                success = deleteAllRecords();
            }
        }
        return success;
    }

    @Override
    public long[] getCount() {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        long[] photoInfo = new long[2];
        try {
            // The aggregate projection makes the provider return a single row. Element 0 becomes
            // the image count and element 1 the total size in bytes. Exceptions are not caught
            // here and reach the caller.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"count(_id)", "sum(_size)"}, null, null, null);
            // A null cursor gives {0, 0}. A cursor with no row leaves the zero-filled array
            // unchanged.
            if (cursor == null) {
                return new long[]{0, 0};
            } else if (cursor.moveToFirst()) {
                photoInfo[0] = cursor.getLong(0);
                photoInfo[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoInfo;
    }

    /**
     * Return the photo count after a specified time
     *
     * @param modifyTime The given time
     * @return photo count
     */
    public long getBackupCount(long modifyTime) {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        long count = 0;
        try {
            // The comparison is strict, and modifyTime must be in DATE_ADDED's unit of seconds.
            // For modifyTime 1000, an image added at 1000 is not counted but one added at 1001 is.
            // Any exception is printed and 0 is returned.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"count(_id)"}, "date_added>" + modifyTime, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public String getBackupImgUrl() {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        String imgUrl = null;
        try {
            // Newest first with limit 1 appended gives at most one row, the most recently added
            // image. Its DATA path is returned, or null when there are no images or the call
            // throws.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc limit 1");
            if (cursor.moveToFirst()) {
                imgUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "qurey  original photos:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imgUrl;
    }

    @Override
    public boolean deleteMultipleConditions(String sql) {
        boolean success = false;
        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            // The argument is used verbatim as the WHERE clause with no bound arguments. Success
            // needs at least one deleted row.
            int delete = contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sql, null);
            if (delete > 0) {
                success = true;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete image record failed:" + ex.getMessage());
        }
        return success;
    }
}
