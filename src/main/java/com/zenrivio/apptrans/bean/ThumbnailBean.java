/*
 * Reads thumbnail rows from a cursor into ThumbnailBean objects. It walks the cursor forward with
 * moveToNext from its current position and reads _id, _data and image_id by name, all as strings.
 * The three fields have no setters, so they are set only from a cursor.
 */
package com.zenrivio.apptrans.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of MediaStore.Images.Thumbnails: its own id, its file and the id of the image it belongs to.
 */
public class ThumbnailBean {
    private String id;
    private String url;
    private String imageId;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * A null cursor gives an empty list; the cursor is left open for the caller to close.
     */
    public static List<ThumbnailBean> cursorToThumbnailBeans(Cursor cursor) {
        List<ThumbnailBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(getThumbnailBean(cursor));
        }
        return list;
    }

    /**
     * Reads the cursor's current row.
     */
    public static ThumbnailBean getThumbnailBean(Cursor cursor) {
        ThumbnailBean bean = new ThumbnailBean();
        bean.id = cursor.getString(cursor.getColumnIndex("_id"));
        bean.url = cursor.getString(cursor.getColumnIndex("_data"));
        bean.imageId = cursor.getString(cursor.getColumnIndex("image_id"));
        return bean;
    }
}
