/*
 * Turns rows of an image query cursor into OriginPhotoBean objects. cursorToOriginPhotoBeans walks
 * the cursor forward from its current position with moveToNext and hands each row to
 * getOriginPhotoBean, which reads the columns by name. A cursor that has already moved past some
 * rows yields only the remaining ones, and it is neither reset nor closed here. modifiedTime,
 * width and height have no setters, so only a cursor can fill them.
 */
package com.zenrivio.apptrans.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of MediaStore.Images.Media. albumId is the bucket id.
 */
public class OriginPhotoBean {
    private int id;
    private String name;
    private long size;
    private String url;
    private long createTime;
    private long modifiedTime;
    private String albumId;
    private int width;
    private int height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A null cursor gives an empty list rather than null, so callers can iterate the result
     * without a check.
     */
    public static List<OriginPhotoBean> cursorToOriginPhotoBeans(Cursor cursor) {
        List<OriginPhotoBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(getOriginPhotoBean(cursor));
        }
        return list;
    }

    /**
     * Reads the cursor's current row.
     */
    public static OriginPhotoBean getOriginPhotoBean(Cursor cursor) {
        OriginPhotoBean bean = new OriginPhotoBean();
        // getColumnIndex gives -1 for a column missing from the projection, so all nine columns
        // read here must be in the query.
        bean.id = cursor.getInt(cursor.getColumnIndex("_id"));
        bean.name = cursor.getString(cursor.getColumnIndex("_display_name"));
        bean.size = cursor.getLong(cursor.getColumnIndex("_size"));
        bean.url = cursor.getString(cursor.getColumnIndex("_data"));
        bean.createTime = cursor.getLong(cursor.getColumnIndex("date_added"));
        bean.modifiedTime = cursor.getLong(cursor.getColumnIndex("date_modified"));
        bean.albumId = cursor.getString(cursor.getColumnIndex("bucket_id"));
        bean.width = cursor.getInt(cursor.getColumnIndex("width"));
        bean.height = cursor.getInt(cursor.getColumnIndex("height"));
        return bean;
    }
}
