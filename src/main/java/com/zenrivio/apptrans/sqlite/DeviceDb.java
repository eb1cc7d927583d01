/*
 * Maps DeviceData beans to and from the device table for SqliteClientManager. toValues and
 * fromCursor must name the same four columns as getColumns.
 */
package com.zenrivio.apptrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenrivio.protocol.DeviceData;

/**
 * The devices this phone has exchanged files with; modifytime is the time (ms, as text) of the
 * last transfer.
 */
public class DeviceDb extends SqliteTable<DeviceData> {

    @Override
    public String getName() {
        return "device";
    }

    @Override
    public String getKey() {
        // Used when a caller passes a null column, so lookups, updates and deletes without one go
        // by deviceId.
        return "deviceId";
    }

    @Override
    String[][] getColumns() {
        // deviceId is the primary key, so inserting a device already stored fails and
        // SqliteClientManager.insert returns false instead of adding a second row.
        return new String[][]{{"deviceId", "TEXT PRIMARY KEY"}, {"deviceName", "TEXT"}, {"platform", "TEXT"}, {"modifytime", "TEXT"}};
    }

    @Override
    ContentValues toValues(DeviceData bean) {
        ContentValues values = new ContentValues();
        values.put("deviceId", bean.getDeviceId());
        values.put("deviceName", bean.getDeviceName());
        values.put("platform", bean.getPlatform());
        // Stored as TEXT, so ordering or comparing by modifytime in SQL compares strings, not
        // numbers.
        values.put("modifytime", bean.getModifytime());
        return values;
    }

    @Override
    DeviceData fromCursor(Cursor cursor) {
        DeviceData deviceData = new DeviceData();
        // getString throws for a name that is not a column of the query, so these names must match
        // getColumns.
        deviceData.setDeviceId(getString(cursor, "deviceId"));
        deviceData.setDeviceName(getString(cursor, "deviceName"));
        deviceData.setPlatform(getString(cursor, "platform"));
        deviceData.setModifytime(getString(cursor, "modifytime"));
        return deviceData;
    }
}
