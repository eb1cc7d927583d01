/*
 * Owns the single SQLiteOpenHelper for apptrans.db and runs generic reads and writes against any
 * SqliteTable. Each table supplies its name, key, create statement and bean mapping, so the
 * methods here never name a column themselves. Reads build a SELECT with bound values and map each
 * cursor row back through the table.
 */
package com.zenrivio.apptrans.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrivio.apptrans.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own database: the devices, transfer sessions and transfer history. A null column
 * means the table's key; rows come back in the order they were written.
 */
public class SqliteClientManager {
    private static final String DB_NAME = "apptrans.db";
    /**
     * onCreate runs only when the database file does not exist yet. Raising this number calls
     * onUpgrade, which leaves existing tables as they are.
     */
    private static final int DB_VERSION = 1;
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile SqliteClientManager instance;
    private final SQLiteOpenHelper helper;

    public static SqliteClientManager getInstance() {
        if (instance == null) {
            synchronized (SqliteClientManager.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton holds no activity.
                    instance = new SqliteClientManager(MainApplication.getContext());
                }
            }
        }
        return instance;
    }

    private SqliteClientManager(Context context) {
        helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // All three tables are created in one onCreate, from each table's createSql.
                db.execSQL(new DeviceDb().createSql());
                db.execSQL(new TransferSessionTb().createSql());
                db.execSQL(new TransferHistoryTb().createSql());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The rows whose col equals value (all rows when value is null), limit rows from offset on (all
     * when limit is null).
     */
    public <T> List<T> query(SqliteTable<T> table, String offset, String limit, String col, String value) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.getName());
        if (value != null) {
            // A column name cannot be bound, so col is written into the SQL while value is bound
            // as ?. A null col uses the key, for example deviceId for DeviceDb.
            sql.append(" WHERE ").append(col == null ? table.getKey() : col).append("=?");
            args.add(value);
        }
        // ORDER BY rowid returns rows in insertion order. For TransferHistoryTb, rowid is its
        // INTEGER PRIMARY KEY id.
        sql.append(" ORDER BY rowid");
        if (limit != null) {
            // The placeholders take text, and CAST makes SQLite read them as numbers. query(table,
            // "20", "10", null, null) returns rows 21 to 30. The args follow placeholder order:
            // the WHERE value, then limit, then offset.
            sql.append(" LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)");
            args.add(limit);
            // A null offset starts from the first row; an offset without a limit is ignored.
            args.add(offset == null ? "0" : offset);
        }
        List<T> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if fromCursor throws.
        try (Cursor cursor = helper.getWritableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                rows.add(table.fromCursor(cursor));
            }
        }
        return rows;
    }

    /**
     * The first row whose col equals value, or null.
     */
    public <T> T query(SqliteTable<T> table, String col, String value) {
        // Reuses the list form with limit 1 and offset 0, so the earliest-written match wins.
        List<T> rows = query(table, null, "1", col, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> boolean insert(SqliteTable<T> table, T bean) {
        // SQLiteDatabase.insert returns the new rowid, or −1 when the row cannot be written (for
        // example a duplicate primary key), and reports no exception to the caller.
        return helper.getWritableDatabase().insert(table.getName(), null, table.toValues(bean)) != -1;
    }

    /**
     * Sets setCol to newVal in the rows whose whereCol equals whereVal.
     */
    public int update(SqliteTable<?> table, String setCol, String whereCol, String whereVal, String newVal) {
        ContentValues values = new ContentValues();
        values.put(setCol, newVal);
        // Returns the number of rows changed; 0 means no row matched. A null whereCol uses the
        // table's key.
        return helper.getWritableDatabase().update(table.getName(), values,
                (whereCol == null ? table.getKey() : whereCol) + "=?", new String[]{whereVal});
    }

    public int delete(SqliteTable<?> table, String col, String value) {
        // Returns the number of rows deleted; a null col uses the table's key.
        return helper.getWritableDatabase().delete(table.getName(),
                (col == null ? table.getKey() : col) + "=?", new String[]{value});
    }
}
