/*
 * Lists ringtone audio from the media store as RingtoneBeans. queryAll asks the internal volume
 * first, then the external one. query reads each volume with the same projection and an
 * is_ringtone filter, adding to one list, so internal ringtones come first. getRingtoneBean maps
 * each row by column position and checks whether the file at its path still exists.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.RingtoneBean;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The ringtones: the audio rows flagged is_ringtone, the system's and the shared storage's.
 */
public class RingtoneOperaDb {
    private static final String TAG = RingtoneOperaDb.class.getName();

    /**
     * Every ringtone by title; empty when there are none or the media store cannot be read.
     */
    public List<RingtoneBean> queryAll() {
        return query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The ringtones of these volumes, by title within each.
     */
    public List<RingtoneBean> query(Uri... volumes) {
        List<RingtoneBean> list = new ArrayList<>();
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        for (Uri uri : volumes) {
            Cursor cursor = null;
            // Each volume has its own try, so a failed or denied query on one volume is logged and
            // skipped while the other volumes' ringtones are still returned.
            try {
                // The order of this projection is the index order getRingtoneBean reads;
                // is_ringtone != 0 keeps only the flagged rows.
                cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED,
                                MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION,
                                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM},
                        MediaStore.Audio.Media.IS_RINGTONE + "!=0", null, MediaStore.Audio.Media.TITLE);
                while (cursor != null && cursor.moveToNext()) {
                    list.add(getRingtoneBean(cursor));
                }
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "query ringtones " + uri + ":" + e.getMessage());
            } finally {
                // The cursor is closed whether the volume was read fully or failed part way,
                // keeping the rows already added.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    private RingtoneBean getRingtoneBean(Cursor cursor) {
        RingtoneBean bean = new RingtoneBean();
        bean.setId(cursor.getLong(0));
        bean.setDisplayName(cursor.getString(1));
        bean.setData(cursor.getString(2));
        bean.setSize(cursor.getLong(3));
        bean.setCreateTime(cursor.getLong(4));
        bean.setModifiedTime(cursor.getLong(5));
        bean.setDuration(cursor.getLong(6));
        bean.setArtist(cursor.getString(7));
        bean.setAlbum(cursor.getString(8));
        // exist is false when the row has no path or the file at it is gone, so a stale row is
        // still listed but marked as missing.
        bean.setExist(bean.getData() != null && new File(bean.getData()).exists());
        // The download url is the URL-encoded path with category=download added as a query; it is
        // null when there is no path.
        bean.setDownloadUrl(bean.getData() == null ? null : UrlUtil.urlEncode(bean.getData()) + "?category=download");
        return bean;
    }
}
