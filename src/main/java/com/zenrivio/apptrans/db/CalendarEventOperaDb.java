/*
 * Bridges the app's calendar requests and the Android Calendar provider. It lists events of one
 * calendar, either whole or paged by id, and updates and inserts events from request data. It also
 * creates a calendar account and inserts events while skipping entries that already exist. The
 * skipping relies on two lookup maps in CalendarCacheManager, one keyed by account name plus type
 * and one keyed by event title, description, start and end. Each map is filled from the provider
 * only when it is empty and is never refreshed here, so rows added after it is filled are not seen
 * until it is replaced. The generic lookup, delete, erase and no-argument queryAll methods are
 * stubs that return fixed values.
 */
package com.zenrivio.apptrans.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.CalendarEventBean;
import com.zenrivio.apptrans.bean.CalendarInsertBean;
import com.zenrivio.apptrans.cache.dbcache.CalendarCacheManager;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.TimeUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarEventOperaDb implements IOperaDb<CalendarEventBean>, IExOperaDb<CalendarInsertRequestData> {
    private final static String TAG = CalendarEventOperaDb.class.getName();

    /**
     * Lists all events of one calendar, highest _id first. It throws SecurityException before
     * querying when READ_CALENDAR is not granted, and returns null if the query or conversion
     * throws, because the exception is swallowed.
     */
    public List<CalendarEventBean> queryAll(int calendarId) {
        List<CalendarEventBean> arrayList = null;
        Context context = MainApplication.getContext();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        // calendarId is an int, so only digits can be concatenated into the filter.
        String filter = CalendarContract.Events.CALENDAR_ID + "=" + calendarId;
        String sortOrder = CalendarContract.Events._ID + " desc";
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri,
                    new String[]{"_id", "calendar_id", "title", "description", "dtstart", "dtend", "eventLocation"},
                    filter, null, sortOrder);
            arrayList = CalendarEventBean.cursorToCalendarEvent(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    @Override
    public List<CalendarEventBean> pageQurery(String offset, String limit, String conditions) {
        List<CalendarEventBean> arrayList = null;
        Context context = MainApplication.getContext();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String filter = CalendarContract.Events.CALENDAR_ID + "=?";
        Cursor cursor = null;
        try {
            // Parsing limit and offset to int and back ensures that only integer text reaches the
            // sort clause. trim() tolerates surrounding spaces, and non-numeric input throws, is
            // swallowed, and makes the method return null.
            String limitValue = String.valueOf(Integer.parseInt(limit.trim()));
            String offsetValue = String.valueOf(Integer.parseInt(offset.trim()));
            // Limit and offset ride on the sort-order argument. Example: offset "10", limit "20"
            // produce "_id desc limit 20 offset 10", which returns the 11th to 30th events by
            // descending id.
            String sortOrder = CalendarContract.Events._ID + StringUtils.format(" %s limit %s offset %s", "desc", limitValue, offsetValue);
            cursor = contentResolver.query(uri,
                    new String[]{"_id", "calendar_id", "title", "description", "dtstart", "dtend", "eventLocation"},
                    filter, new String[]{conditions}, sortOrder);
            arrayList = CalendarEventBean.cursorToCalendarEvent(cursor);
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrayList;
    }

    @Override
    public CalendarEventBean qurery(String field, String value) {
        // Always null; lookups by field are not supported by this class.
        return null;
    }

    @Override
    public boolean delete(String id) {
        // Always false; no event is deleted by this method.
        return false;
    }

    @Override
    public boolean erase() {
        // Always false; nothing is erased.
        return false;
    }

    @Override
    public List<CalendarEventBean> queryAll() {
        // Always null; callers must use queryAll(int) with a calendar id instead.
        return null;
    }

    @Override
    public boolean update(CalendarInsertRequestData bean) {
        if (ActivityCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String calendarId = bean.getCalendarId();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, bean.getDtstart());
        values.put(CalendarContract.Events.DTEND, bean.getDtend());
        values.put(CalendarContract.Events.TITLE, bean.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, bean.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_LOCATION, bean.getLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeUtil.getCurrentTimeZone());
        boolean status = false;
        try {
            // The event id is bound as an argument, so an id that matches no event simply yields 0
            // rows and false.
            int result = MainApplication.getContext().getContentResolver().update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events._ID + "=?", new String[]{bean.getId()});
            if (result > 0) {
                status = true;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "update calendar ex:" + ex.getMessage());
            status = false;
        }
        return status;
    }

    @Override
    public boolean insert(CalendarInsertRequestData bean) {
        if (ActivityCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String calendarId = bean.getCalendarId();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, bean.getDtstart());
        values.put(CalendarContract.Events.DTEND, bean.getDtend());
        values.put(CalendarContract.Events.TITLE, bean.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, bean.getDescription());
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.EVENT_LOCATION, bean.getLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeUtil.getCurrentTimeZone());
        boolean status = false;
        try {
            Uri resultUri = MainApplication.getContext().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
            if (resultUri != null) {
                status = true;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "insert calendar ex:" + ex.getMessage());
            status = false;
        }
        return status;
    }

    /**
     * Returns {new calendar id, existing calendar id}. When a matching account is found, no insert
     * happens and the first slot stays -1. When isNeedJudge is false, the lookup is skipped, the
     * second slot is -1 and a new calendar is always inserted.
     */
    public long[] addCalendarAccount(CalendarInsertBean info, boolean isNeedJudge) {
        long[] result = new long[]{-1, -1};
        long oldCalendarId = -1;
        if (isNeedJudge) {
            // The account map is rebuilt from the provider only when empty, so calendars added
            // elsewhere after the first fill are not found by later lookups.
            if (CalendarCacheManager.getInstance().getCalendarMap().size() == 0) {
                try {
                    Uri uri = Uri.parse("content://com.android.calendar/calendars");
                    Cursor cursor = MainApplication.getContext().getContentResolver().query(uri, new String[]{
                                    CalendarContract.Calendars._ID,
                                    CalendarContract.Calendars.ACCOUNT_NAME,
                                    CalendarContract.Calendars.ACCOUNT_TYPE}, null,
                            null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            Map<String, Long> calendarMap = new HashMap<>();
                            do {
                                String accountType = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                                String accountName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                                long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                                // Each calendar is keyed by account name followed directly by
                                // account type, matching the key built from info below.
                                calendarMap.put(accountName + accountType, id);
                            } while (cursor.moveToNext());
                            CalendarCacheManager.getInstance().setCalendarMap(calendarMap);
                            // The cursor is closed inside the non-empty branch, after the map is
                            // stored.
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The code treats -1 from this lookup as "no such account", which leads to the insert
            // below.
            oldCalendarId = CalendarCacheManager.getInstance().getCalendarMap(info.getAccountName() + info.getAccountType());
        }
        result[1] = oldCalendarId;
        if (oldCalendarId == -1) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CalendarContract.Calendars.NAME, info.getName());
            contentValues.put(CalendarContract.Calendars.ACCOUNT_NAME, info.getAccountName());
            contentValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, info.getAccountType());
            contentValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, info.getDisplayName());
            contentValues.put(CalendarContract.Calendars.VISIBLE, 1);
            contentValues.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
            contentValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            contentValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            contentValues.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            contentValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, info.getAccountName());
            contentValues.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            // The Calendar provider accepts inserts into the Calendars table only from callers
            // flagged as a sync adapter with matching account name and type query parameters,
            // hence these three parameters on the URI.
            calendarUri = calendarUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, info.getAccountName())
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, info.getAccountType())
                    .build();
            Uri resultUri = MainApplication.getContext().getContentResolver().insert(calendarUri, contentValues);
            // parseId reads the trailing numeric segment of the returned URI, e.g.
            // ".../calendars/7" gives 7; a null URI is reported as -1.
            long calendarId = resultUri == null ? -1 : ContentUris.parseId(resultUri);
            result[0] = calendarId;
        }
        return result;
    }

    /**
     * Inserts an event into the given calendar unless an identical one is already known, and
     * returns the new event id. It returns -1 for a duplicate, a null insert result or a thrown
     * exception, so callers cannot tell those cases apart.
     */
    public long insertCalendarEvent(CalendarEventBean info, long calendarId, boolean isNeedJudge) {
        long oldEventId = -1;
        if (isNeedJudge) {
            // The event map is filled only once while empty, from every event in the provider, not
            // just those of calendarId.
            if (CalendarCacheManager.getInstance().getCalendarEventMap().size() == 0) {
                try {
                    Uri uri = Uri.parse("content://com.android.calendar/events");
                    Cursor cursor = MainApplication.getContext().getContentResolver().query(uri, new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND}, null,
                            null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String title = null;
                            String description = null;
                            long startTime = -1;
                            long endTime = -1;
                            Map<String, Long> eventMap = new HashMap<>();
                            do {
                                title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                                description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                                startTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                                endTime = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                                long eventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                                // The duplicate key joins title, description, start and end with
                                // no separator. Example: "Meet", "x", 1000, 2000 becomes
                                // "Meetx10002000".
                                eventMap.put(title + description + startTime + endTime, eventId);
                            } while (cursor.moveToNext());
                            CalendarCacheManager.getInstance().setCalendarEventMap(eventMap);
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The key is built from info in the same order as the map keys above, so an event with
            // identical fields is matched regardless of which calendar it belongs to.
            oldEventId = CalendarCacheManager.getInstance().getCalendarEventMap(info.getTitle() + info.getDescription() + info.getDtstart() + info.getDtend());
        }
        if (oldEventId == -1) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, info.getDtstart());
            values.put(CalendarContract.Events.DTEND, info.getDtend());
            values.put(CalendarContract.Events.TITLE, info.getTitle());
            values.put(CalendarContract.Events.DESCRIPTION, info.getDescription());
            values.put(CalendarContract.Events.EVENT_LOCATION, info.getLocation());
            // The event time zone comes from the device default here, whereas update and insert
            // use TimeUtil.getCurrentTimeZone().
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            LogMessagerUtil.debug(getClass(), "startTime=" + info.getDtstart() + ",endTime=" + info.getDtend());
            Uri uri = null;
            try {
                uri = Uri.parse("content://com.android.calendar/events");
                uri = MainApplication.getContext().getContentResolver().insert(uri, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a successful insert yields a positive id; a matched duplicate skips this block
            // and falls through to -1.
            if (uri != null) {
                return ContentUris.parseId(uri);
            }
        }
        return -1;
    }
}
