/*
 * Converts event rows from a cursor into beans, reading every column by name on each row, and
 * keeps id and calendarId as strings. Setters let callers fill an event by hand, but id has no
 * setter and is filled only from a cursor. A null cursor gives an empty list.
 */
package com.zenrivio.apptrans.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of CalendarContract.Events.
 */
public class CalendarEventBean {
    /**
     * Set only in cursorToCalendarEvent; there is no getter or setter for it.
     */
    private String id;
    private String calendarId;
    private String title;
    private String description;
    /**
     * dtstart and dtend hold the raw longs from the cursor with no conversion.
     */
    private long dtstart;
    private long dtend;
    private String location;

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public static List<CalendarEventBean> cursorToCalendarEvent(Cursor cursor) {
        List<CalendarEventBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        // Reads the cursor to its end and leaves closing it to the caller.
        while (cursor.moveToNext()) {
            CalendarEventBean bean = new CalendarEventBean();
            bean.id = cursor.getString(cursor.getColumnIndex("_id"));
            bean.calendarId = cursor.getString(cursor.getColumnIndex("calendar_id"));
            bean.title = cursor.getString(cursor.getColumnIndex("title"));
            bean.description = cursor.getString(cursor.getColumnIndex("description"));
            bean.dtstart = cursor.getLong(cursor.getColumnIndex("dtstart"));
            bean.dtend = cursor.getLong(cursor.getColumnIndex("dtend"));
            bean.location = cursor.getString(cursor.getColumnIndex("eventLocation"));
            list.add(bean);
        }
        return list;
    }
}
