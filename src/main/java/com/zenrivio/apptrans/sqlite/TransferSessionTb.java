/*
 * Maps TransferSessionBean to and from the transfer_session table, one row per group. The rows in
 * transfer_history with the same groupId are that group's files.
 */
package com.zenrivio.apptrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenrivio.apptrans.sqlite.model.TransferSessionBean;

/**
 * One row per group of files sent to or received from a device; name is the device's name.
 */
public class TransferSessionTb extends SqliteTable<TransferSessionBean> {

    @Override
    public String getName() {
        return "transfer_session";
    }

    @Override
    public String getKey() {
        // A null column in query, update or delete therefore goes by groupId.
        return "groupId";
    }

    @Override
    String[][] getColumns() {
        // groupId carries no key constraint, so inserting the same group twice stores two rows; a
        // single-row lookup by groupId then returns the earlier one.
        return new String[][]{{"groupId", "TEXT"}, {"deviceId", "TEXT"}, {"time", "INTEGER"}, {"name", "TEXT"}};
    }

    @Override
    ContentValues toValues(TransferSessionBean bean) {
        ContentValues values = new ContentValues();
        values.put("groupId", bean.getGroupId());
        values.put("deviceId", bean.getDeviceId());
        values.put("time", bean.getTime());
        values.put("name", bean.getName());
        return values;
    }

    @Override
    TransferSessionBean fromCursor(Cursor cursor) {
        TransferSessionBean bean = new TransferSessionBean();
        bean.setGroupId(getString(cursor, "groupId"));
        bean.setDeviceId(getString(cursor, "deviceId"));
        bean.setTime(getLong(cursor, "time"));
        bean.setName(getString(cursor, "name"));
        return bean;
    }
}
