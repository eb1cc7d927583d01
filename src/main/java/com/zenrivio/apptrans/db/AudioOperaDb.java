/*
 * Reads, pages, deletes and counts the device's audio entries through the MediaStore audio table,
 * and empties that table. queryAll and pageQurery share a folder-grouped cache held by
 * AudioCacheManager. When the cache gives back an empty list, they load the whole table, group
 * each file under its parent directory, store that map, and then return the list; pageQurery then
 * cuts out the requested window. The other methods go straight to the content resolver without
 * touching the cache, so deletions made here are not reflected in the cached map by this class.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.AudioBean;
import com.zenrivio.apptrans.cache.dbcache.AudioCacheManager;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioOperaDb implements IOperaDb<AudioBean>, ISqliteDbDel {
    private final static String TAG = AudioOperaDb.class.getName();

    @Override
    public List<AudioBean> queryAll() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        // An empty list from the cache counts as a miss, so a device with no audio triggers a
        // fresh MediaStore query on every call.
        List<AudioBean> audioList = AudioCacheManager.getInstance().getAudioBeanListMap(null);
        if (audioList.size() == 0) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "_display_name", "album_id", "_size", "date_added", "date_modified",
                                "duration", "_data", "date_added", "artist", "title", "album", "track", "year"},
                        null, null, null);
                // The rows are converted while the cursor is still open; the finally block closes
                // it only after conversion, whether or not the query threw.
                audioList = AudioBean.cursorToAudioBean(cursor);
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "Query audio:" + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Group the audio files by parent folder and cache them
            Map<String, List<AudioBean>> map = new HashMap<>();
            if (audioList.size() > 0) {
                for (int i = 0; i < audioList.size(); i++) {
                    // The grouping key is the parent directory of the stored file path, so
                    // "/sdcard/Music/a.mp3" and "/sdcard/Music/b.mp3" land in the same
                    // "/sdcard/Music" list.
                    String key = new File(audioList.get(i).getUrl()).getParent();
                    if (!map.containsKey(key)) {
                        map.put(key, new ArrayList<>());
                    }
                    map.get(key).add(audioList.get(i));
                }
                // The map is stored only when at least one row was read, so an empty result is
                // never cached and the next call queries again.
                AudioCacheManager.getInstance().setAudioBeanListMap(map);
            }
        }
        return audioList;
    }

    @Override
    public List<AudioBean> pageQurery(String offset, String limit, String parentPath) {
        List<AudioBean> audioList = null;
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        // offset and limit must be decimal text; a non-numeric value throws NumberFormatException
        // before any lookup, and nothing here catches it.
        int start = Integer.parseInt(offset);
        int end = start + Integer.parseInt(limit);
        audioList = AudioCacheManager.getInstance().getAudioBeanListMap(parentPath);
        if (audioList.size() == 0) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_id", "_display_name", "album_id", "_size", "date_added", "date_modified",
                                "duration", "_data", "date_added", "artist", "title", "album", "track", "year"},
                        null, null, null);
                audioList = AudioBean.cursorToAudioBean(cursor);
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "Query audio:" + ex.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Group the audio files by parent folder and cache them
            Map<String, List<AudioBean>> map = new HashMap<>();
            if (audioList.size() > 0) {
                for (int i = 0; i < audioList.size(); i++) {
                    String key = new File(audioList.get(i).getUrl()).getParent();
                    if (!map.containsKey(key)) {
                        map.put(key, new ArrayList<>());
                    }
                    map.get(key).add(audioList.get(i));
                }
                AudioCacheManager.getInstance().setAudioBeanListMap(map);
                // With an empty parentPath, the whole unfiltered list is paged; otherwise only
                // that folder's list is paged, and an unknown folder gives an empty page.
                if (!TextUtils.isEmpty(parentPath)) {
                    audioList = map.get(parentPath);
                    if (audioList == null) {
                        audioList = new ArrayList<>();
                    }
                }
            }
        }
        // Example: offset "10", limit "20" gives start 10 and end 30. A list of 35 yields items 10
        // to 29, a list of 25 yields items 10 to 24, a list of 10 yields an empty slice, and a
        // list of 5 falls to the empty branch.
        if (audioList.size() > end) {
            // subList returns a view backed by the list it was taken from, not a separate copy.
            audioList = audioList.subList(start, end);
        } else if (audioList.size() >= start) {
            audioList = audioList.subList(start, audioList.size());
        } else {
            audioList = new ArrayList<>();
        }
        return audioList;
    }

    @Override
    public AudioBean qurery(String field, String value) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        AudioBean result = null;
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_display_name", "album_id", "_size", "date_added", "duration", "_data",
                            "date_modified", "artist", "title", "album", "track", "year"},
                    field + " = ?", new String[]{value}, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = AudioBean.getAudioBean(cursor);
                }
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Qurey by property:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public boolean delete(String id) {
        try {
            // A true result means at least one row with that _ID was removed; zero rows or any
            // exception both give false.
            int result = MainApplication.getContext().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.AudioColumns._ID + "=?", new String[]{id});
            if (result > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public boolean erase() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.AudioColumns.DATA}, null, null, null);

        // When the query yields no cursor, true is returned without touching files or records.
        if (cursor == null) {
            return true;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The inner try keeps one unreadable row or failed file deletion from stopping
                    // the loop over the remaining rows.
                    try {
                        int index = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                        String path = cursor.getString(index);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception ex) {
                        LogMessagerUtil.logDebug(TAG, "delete item audio ex:" + ex.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete all audio ex:" + ex.getMessage());
        } finally {
            cursor.close();
        }
        return deleteAllRecords();
    }

    @Override
    public long[] getCount() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        long[] result = new long[2];
        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"count(" + MediaStore.Audio.AudioColumns._ID + ")", "sum(" + MediaStore.Audio.AudioColumns.SIZE + ")"}, null, null, null);

            if (cursor == null) {
                result = new long[]{0, 0};
                return result;
            }
            if (cursor.moveToFirst()) {
                result[0] = cursor.getLong(0);
                result[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private boolean deleteAllRecords() {
        try {
            // A null selection removes every row in the external audio table; false covers both
            // "nothing deleted" and a thrown exception.
            int result = MainApplication.getContext().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
            if (result > 0) {
                return true;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "delete all audio records ex:" + ex.getMessage());
        }
        return false;
    }

    @Override
    public boolean deleteMultipleConditions(String idsStr) {
        try {
            // idsStr is used verbatim as the where clause with no bound arguments, so the caller
            // must supply a complete SQL condition.
            int result = MainApplication.getContext().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idsStr, null);
            if (result > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public String queryGenres(String url, String id) {
        Cursor cursor = null;
        String value = null;
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        // The selection holds a subquery that maps the audio id to its genre ids through
        // audio_genres_map, and only the first genre's name is returned. A missing cursor or no
        // match gives null.
        cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, null, "_id in (select genre_id from audio_genres_map where audio_id=?)", new String[]{id}, null);
        if (cursor == null) {
            return value;
        }
        try {
            if (cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
            }
        } finally {
            cursor.close();
        }
        return value;
    }
}
