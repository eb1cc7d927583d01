// Stand-in for the phone's calendar provider (authority com.android.calendar, CalendarContract), which Robolectric lacks.
package com.zenrivio.host;

/** Calendars and their events; deleting a calendar deletes its events, as on the phone. */
public class CalendarProviderStandIn extends RowProviderStandIn {
    @Override
    protected void create() {
        // The phone's calendars and events tables have many more columns than these few.
        table("com.android.calendar", "calendars", "calendars", "name TEXT, calendar_displayName TEXT, account_name TEXT,"
                + " account_type TEXT, calendar_color INTEGER, visible INTEGER, calendar_access_level INTEGER,"
                + " sync_events INTEGER, calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INTEGER");
        table("com.android.calendar", "events", "events", "calendar_id INTEGER, title TEXT, description TEXT,"
                + " dtstart INTEGER, dtend INTEGER, eventLocation TEXT, eventTimezone TEXT");
    }

    @Override
    protected void changed(String table) {
        if (table.equals("calendars")) {
            db.execSQL("DELETE FROM events WHERE calendar_id NOT IN (SELECT _id FROM calendars)");
        }
    }
}
