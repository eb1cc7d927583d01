/*
 * Maps TransferHistoryBean to and from the transfer_history table. The id column is filled by
 * SQLite, never by toValues, and only fromCursor sets the bean's id.
 */
package com.zenrivio.apptrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;

/**
 * One row per file of a group. state holds the TaskEnum ordinal of the file's transfer (0 waiting,
 * 2 succeed, 3 failed and retryable, 4 cancel); send is 1 for a file this phone sent.
 */
public class TransferHistoryTb extends SqliteTable<TransferHistoryBean> {

    @Override
    public String getName() {
        return "transfer_history";
    }

    @Override
    public String getKey() {
        // A null column in update or delete therefore acts on one file's row by id.
        return "id";
    }

    @Override
    String[][] getColumns() {
        // AUTOINCREMENT keeps ids from being reused even after rows are deleted, so an id always
        // names one file.
        return new String[][]{{"id", "INTEGER PRIMARY KEY AUTOINCREMENT"}, {"groupId", "TEXT"}, {"memberId", "TEXT"},
                {"name", "TEXT"}, {"path", "TEXT"}, {"size", "INTEGER"}, {"send", "INTEGER"}, {"state", "INTEGER"},
                {"time", "INTEGER"}, {"thumbnail", "TEXT"}, {"downloadUrl", "TEXT"}};
    }

    @Override
    ContentValues toValues(TransferHistoryBean bean) {
        ContentValues values = new ContentValues();
        // id is left out so SQLite assigns it; any id on the bean is ignored when inserting.
        values.put("groupId", bean.getGroupId());
        values.put("memberId", bean.getMemberId());
        values.put("name", bean.getName());
        values.put("path", bean.getPath());
        values.put("size", bean.getSize());
        values.put("send", bean.getSend());
        values.put("state", bean.getState());
        values.put("time", bean.getTime());
        values.put("thumbnail", bean.getThumbnail());
        values.put("downloadUrl", bean.getDownloadUrl());
        return values;
    }

    @Override
    TransferHistoryBean fromCursor(Cursor cursor) {
        TransferHistoryBean bean = new TransferHistoryBean();
        bean.setId(getLong(cursor, "id"));
        bean.setGroupId(getString(cursor, "groupId"));
        bean.setMemberId(getString(cursor, "memberId"));
        bean.setName(getString(cursor, "name"));
        bean.setPath(getString(cursor, "path"));
        bean.setSize(getLong(cursor, "size"));
        // send and state are INTEGER columns read as long and cast to the bean's int fields.
        bean.setSend((int) getLong(cursor, "send"));
        bean.setState((int) getLong(cursor, "state"));
        bean.setTime(getLong(cursor, "time"));
        bean.setThumbnail(getString(cursor, "thumbnail"));
        bean.setDownloadUrl(getString(cursor, "downloadUrl"));
        return bean;
    }
}
