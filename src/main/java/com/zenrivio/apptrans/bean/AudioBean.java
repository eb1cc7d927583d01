/*
 * Holds one song's columns read from a cursor and exposes them read-only; fields are set only
 * inside getAudioBean. cursorToAudioBean walks the cursor to its end, calling getAudioBean for
 * each row. It returns an empty list for a null cursor and never closes the cursor.
 */
package com.zenrivio.apptrans.bean;

import android.database.Cursor;

import com.zenrivio.apptrans.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of MediaStore.Audio.Media; url is the file path.
 */
public class AudioBean {
    private long id;
    private String name;
    private String url;
    private long size;
    private long createTime;
    private long duration;
    private String artist;
    private String thumbnailUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public static List<AudioBean> cursorToAudioBean(Cursor cursor) {
        List<AudioBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        // A fresh cursor starts at row 0; one already sitting on a row continues from the next.
        while (cursor.moveToNext()) {
            list.add(getAudioBean(cursor));
        }
        return list;
    }

    /**
     * Reads the cursor's current row. The thumbnail url is the encoded path with filetype=audio.
     */
    public static AudioBean getAudioBean(Cursor cursor) {
        AudioBean bean = new AudioBean();
        // Each column is looked up by name on every row, so the projection must contain all seven
        // columns read here.
        bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
        bean.name = cursor.getString(cursor.getColumnIndex("_display_name"));
        bean.url = cursor.getString(cursor.getColumnIndex("_data"));
        bean.size = cursor.getLong(cursor.getColumnIndex("_size"));
        bean.createTime = cursor.getLong(cursor.getColumnIndex("date_added"));
        bean.duration = cursor.getLong(cursor.getColumnIndex("duration"));
        bean.artist = cursor.getString(cursor.getColumnIndex("artist"));
        // The path is URL-encoded first, so the appended query stays separate from it.
        bean.thumbnailUrl = UrlUtil.urlEncode(bean.url) + "?filetype=audio";
        return bean;
    }
}
