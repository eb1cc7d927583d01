/*
 * SqliteClientManager knows a table only through these methods. getName, getKey and getColumns
 * describe the schema, and createSql turns that schema into the CREATE statement run once in
 * onCreate. The package-private helpers let subclasses read a cursor column by name.
 */
package com.zenrivio.apptrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One table of the app's own database: its name, its columns, the column that names a row when a
 * caller gives none (the key), and how a row and its bean map onto each other.
 */
public abstract class SqliteTable<T> {

    public abstract String getName();

    /**
     * Column that queries, updates and deletes fall back to when given a null column.
     */
    public abstract String getKey();

    /**
     * Pairs of column name and SQL type, in table order.
     */
    abstract String[][] getColumns();

    abstract ContentValues toValues(T bean);

    abstract T fromCursor(Cursor cursor);

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(getName()).append(" (");
        String[][] columns = getColumns();
        for (int i = 0; i < columns.length; i++) {
            // For DeviceDb this yields CREATE TABLE device (deviceId TEXT PRIMARY KEY, deviceName
            // TEXT, platform TEXT, modifytime TEXT).
            sql.append(i == 0 ? "" : ", ").append(columns[i][0]).append(' ').append(columns[i][1]);
        }
        return sql.append(')').toString();
    }

    static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a name the query did not
        // return.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static long getLong(Cursor cursor, String column) {
        // Read as long for every numeric column; TransferHistoryTb narrows send and state to int
        // afterwards.
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
