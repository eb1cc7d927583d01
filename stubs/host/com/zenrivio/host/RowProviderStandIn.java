// Stand-in base for the phone's system providers that keep plain rows (telephony, call log, calendar), which Robolectric lacks.
package com.zenrivio.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps each table in an in-memory SQLite database. A table's path names all its rows, path/#
 * one row; a route such as "#/part" names the rows of a table that belong to one parent row. Queries
 * take the caller's projection, selection and sort order as given (a "limit ... offset ..." sort
 * clause works as in SQLite). A batch is applied whole or not at all.
 */
public abstract class RowProviderStandIn extends ProviderStandIn {
    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Route> routes = new ArrayList<>();

    private static final List<RowProviderStandIn> installed = new ArrayList<>();

    /**
     * Registers fresh, empty telephony (sms, mms, mms-sms), call log and calendar providers; the
     * ones installed before are closed.
     */
    public static synchronized void install() {
        for (RowProviderStandIn provider : installed) {
            provider.db.close();
        }
        installed.clear();
        installed.add(Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "sms;mms;mms-sms"));
        installed.add(Robolectric.setupContentProvider(CallLogProviderStandIn.class, "call_log"));
        installed.add(Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar"));
    }

    /** Creates the tables and their routes. */
    protected abstract void create();

    /** Runs after each write to the table: what the phone's provider does besides. */
    protected void changed(String table) {
    }

    @Override
    public boolean onCreate() {
        // The rows live only in memory, so they do not outlast the provider, whereas the phone's
        // providers keep theirs on disk.
        db = SQLiteDatabase.create(null);
        create();
        return true;
    }

    /** The table's rows at path (an empty path: the authority itself) and one row at path/#. */
    protected void table(String authority, String path, String table, String columns) {
        db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
        route(authority, path, table, null);
        route(authority, path.isEmpty() ? "#" : path + "/#", table, "_id");
    }

    /** Rows of table at path, whose one "#" is the number that the table's column holds (null: no "#"). */
    protected void route(String authority, String path, String table, String column) {
        matcher.addURI(authority, path.isEmpty() ? null : path, routes.size());
        routes.add(new Route(table, column, Arrays.asList(path.split("/")).indexOf("#")));
    }

    protected Route route(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return routes.get(match);
    }

    private String where(Uri uri, String selection) {
        Route route = route(uri);
        if (route.column == null) {
            return selection;
        }
        String own = route.column + " = " + route.number(uri);
        return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No permission is checked, whereas the phone's providers require READ_SMS, READ_CALL_LOG
        // or READ_CALENDAR of the caller.
        return db.query(route(uri).table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Route route = route(uri);
        ContentValues row = new ContentValues(values);
        if (route.column != null) {
            row.put(route.column, route.number(uri));
        }
        long id = db.insertOrThrow(route.table, null, row);
        // No notifyChange follows a write, so the ContentObservers the app registers are not told,
        // unlike with the phone's providers.
        changed(route.table);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(route(uri).table, values, where(uri, selection), selectionArgs);
        changed(route(uri).table);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(route(uri).table, where(uri, selection), selectionArgs);
        changed(route(uri).table);
        return count;
    }

    protected static class Route {
        final String table;
        final String column;
        private final int segment;

        Route(String table, String column, int segment) {
            this.table = table;
            this.column = column;
            this.segment = segment;
        }

        long number(Uri uri) {
            return Long.parseLong(uri.getPathSegments().get(segment));
        }
    }
}
