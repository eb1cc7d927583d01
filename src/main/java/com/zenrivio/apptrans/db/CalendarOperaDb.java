/*
 * Reads and deletes Android calendar data through the ContentResolver of the context returned by
 * MainApplication.getContext(). Queries read the Calendars table, map rows with
 * CalendarBean.cursorToCalendar and close the cursor in every case. delete and erase act on the
 * Events table instead. The query and delete paths throw SecurityException up front when
 * READ_CALENDAR is not granted, and any other failure is logged and reported as null or false.
 */
package com.zenrivio.apptrans.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.CalendarBean;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.util.List;

public class CalendarOperaDb implements IOperaDb<CalendarBean> {

    private static final String TAG = CalendarBean.class.getName();

    @Override
    public List<CalendarBean>   queryAll() {
        List<CalendarBean> calList = null;
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        String projection[] = {CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE};
        Cursor cursor = null;
        int permission=ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR);
        // Thrown before any query, so callers see a missing permission as an exception rather than
        // the null that any other query failure returns.
        if (permission != PackageManager.PERMISSION_GRANTED){
            throw new SecurityException();
        }
        try {
            // Newest calendars come first, since _ID is sorted descending.
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, CalendarContract.Calendars._ID + " desc");
            calList = CalendarBean.cursorToCalendar(cursor);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "query calendar ex:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }


        // Null when the query or the mapping threw; otherwise whatever cursorToCalendar built.
        return calList;
    }

    /**
     * calId is not used; paging comes only from offset and limit.
     */
    @Override
    public List<CalendarBean> pageQurery(String offset, String limit, String calId) {
        List<CalendarBean> calList = null;
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        String sortOrder = null;
        String projection[] = {CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.Calendars.CALENDAR_COLOR
        };
        Cursor cursor = null;
        int permission=ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR);
        if (permission != PackageManager.PERMISSION_GRANTED){
            throw new SecurityException();
        }
        try {
            // Paging rides on the sort order text: limit "20" and offset " 40" give "_id desc
            // limit 20 offset 40". toInteger throws on non-numeric input, and the catch below logs
            // that and null is returned.
            sortOrder = CalendarContract.Calendars._ID+ StringUtils.format(" desc limit %s offset %s", toInteger(limit), toInteger(offset));
            cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, sortOrder);
            calList = CalendarBean.cursorToCalendar(cursor);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "query calendar ex:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return calList;
    }

    @Override
    public boolean delete(String calId) {
        Context context = MainApplication.getContext();
        int permission=ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR);
        if (permission != PackageManager.PERMISSION_GRANTED){
            throw new SecurityException();
        }
        ContentResolver resolver = context.getContentResolver();
        boolean result = false;

        try {
            // Removes the event row whose _ID equals the given id. It is true only when at least
            // one row went away, and any provider exception gives false.
            int count = resolver.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID+"=?", new String[]{calId});
            if (count > 0) {
                result = true;
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, ex.toString());
        }
        return result;
    }

    @Override
    public boolean erase() {
        boolean isSuccess = false;
        // No permission check here; a SecurityException from the provider is caught and logged,
        // and false is returned.
        try {
            Context context = MainApplication.getContext();
            ContentResolver cr = context.getContentResolver();
            String id=CalendarContract.Events._ID;
            // The selection _ID > 0 targets every event row, and any count, including zero, counts
            // as success.
            int result = cr.delete(CalendarContract.Events.CONTENT_URI,
                    id+"> 0", null);
            if (result >= 0) {
                isSuccess = true;
            }
        } catch (SecurityException ex) {
            LogMessagerUtil.logERROR(TAG, ex.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, ex.getMessage());
        }
        return isSuccess;
    }

    @Override
    public CalendarBean qurery(String id, String name) {
        return null;
    }

    private static String toInteger(String value) {
        // Parsing as long and printing back leaves only digits and an optional minus sign, so " 15
        // " becomes "15"; null or non-numeric text throws.
        return String.valueOf(Long.parseLong(value.trim()));
    }


}
