/*
 * Builds VideoBean objects from a video query cursor. cursorToVideoBean moves forward through the
 * rows, and getVideoBean reads eleven columns by name, then derives the rest from the file path.
 * That path is checked on disk for exist, split for parent, and its encoded form gets a query
 * suffix for downloadUrl and thumbnailUrl. No field has a setter, so a VideoBean only ever comes
 * from a cursor.
 */
package com.zenrivio.apptrans.bean;

import android.database.Cursor;

import com.zenrivio.apptrans.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of MediaStore.Video.Media; url is the file path. bitRate, sampleRate, channels and artwork are not
 * in the provider's columns and stay unset.
 */
public class VideoBean {
    private boolean exist;
    private String parent;
    private String album;
    private String bucketName;
    private String albumId;
    private long createTime;
    private String downloadUrl;
    private long duration;
    private String name;
    private long id;
    private String artist;
    private long size;
    private String url;
    private String thumbnailUrl;
    private long modifiedTime;
    private int bitRate;
    private int sampleRate;
    private int channels;
    private byte[] artwork;

    public boolean isExist() {
        return exist;
    }

    public String getParent() {
        return parent;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public byte[] getArtwork() {
        return artwork;
    }

    /**
     * A null cursor gives an empty list; the cursor is not closed here.
     */
    public static List<VideoBean> cursorToVideoBean(Cursor cursor) {
        List<VideoBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(getVideoBean(cursor));
        }
        return list;
    }

    /**
     * Reads the cursor's current row. The urls are built on the encoded path like the photos' ones.
     */
    public static VideoBean getVideoBean(Cursor cursor) {
        VideoBean bean = new VideoBean();
        bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
        bean.name = cursor.getString(cursor.getColumnIndex("_display_name"));
        bean.url = cursor.getString(cursor.getColumnIndex("_data"));
        bean.size = cursor.getLong(cursor.getColumnIndex("_size"));
        bean.createTime = cursor.getLong(cursor.getColumnIndex("date_added"));
        bean.modifiedTime = cursor.getLong(cursor.getColumnIndex("date_modified"));
        bean.duration = cursor.getLong(cursor.getColumnIndex("duration"));
        bean.bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
        bean.albumId = cursor.getString(cursor.getColumnIndex("bucket_id"));
        bean.artist = cursor.getString(cursor.getColumnIndex("artist"));
        bean.album = cursor.getString(cursor.getColumnIndex("album"));
        // A null _data makes new File throw, which ends the whole cursorToVideoBean call rather
        // than skipping the row.
        File file = new File(bean.url);
        // exists touches the file system once per row, so a large cursor costs one disk check per
        // video.
        bean.exist = file.exists();
        bean.parent = file.getParent();
        // Both urls share one encoded path and differ only in the query: a path p gives the
        // encoded p plus "?category=download", and the encoded p plus "?filetype=video".
        String encoded = UrlUtil.urlEncode(bean.url);
        bean.downloadUrl = encoded + "?category=download";
        bean.thumbnailUrl = encoded + "?filetype=video";
        return bean;
    }
}
