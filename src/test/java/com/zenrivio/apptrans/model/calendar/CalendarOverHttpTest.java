/*
 * Exercises the calendar HTTP routes end to end through the phone's running server. setUp installs
 * RowProviderStandIn, starts the server with MediaHttp.startPhone, grants READ_CALENDAR and
 * inserts one calendar whose id every event body and listing query then carries. Tests post JSON
 * built by event and read results back through page and events, which call /calendarevent with
 * that id and a start/count window. The shared post helper asserts the status it is given, so
 * every call also checks the expected code.
 */
package com.zenrivio.apptrans.model.calendar;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.host.RowProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zenrivio.apptrans.model.message.MessagesOverHttpTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar routes (CalendarModel) through the phone's running HTTP server, with the calendar
 * provider stand-in holding the phone's calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarOverHttpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id the provider assigned to the calendar inserted in setUp; it must be set before event or
     * page builds a request.
     */
    private long calendarId;

    @Before
    public void setUp() throws Exception {
        RowProviderStandIn.install();
        MediaHttp.startPhone();
        // Without READ_CALENDAR the routes answer 401, as refusesBadRequestsAndWithoutPermission
        // shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        ContentValues home = new ContentValues();
        home.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        home.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@home.example");
        home.put(CalendarContract.Calendars.ACCOUNT_TYPE, "LOCAL");
        // parseId reads the trailing number of the row URI that insert returns.
        calendarId = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, home));
    }

    @Test
    public void insertListUpdateDelete() throws Exception {
        // The calendar list holds only the calendar inserted in setUp, so index 0 is that
        // calendar.
        JsonObject calendar = JsonParser.parseString(post("/calendarlist", "", 200)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(calendarId, calendar.get("id").getAsLong());
        assertEquals("Home", calendar.get("displayName").getAsString());

        assertEquals("{\"result\":true}", post("/insertcalendarevent", event(null, "Dentist", 1), 200));
        JsonObject event = events(0, 10).get(0).getAsJsonObject();
        assertEquals("Dentist", event.get("title").getAsString());
        assertEquals("Main St", event.get("location").getAsString());
        // The id comes back as a string and is sent back unchanged for update and delete.
        String id = event.get("id").getAsString();

        assertEquals("{\"result\":true}", post("/updatecalendarevent", event(id, "Dentist moved", 2), 200));
        event = events(0, 10).get(0).getAsJsonObject();
        assertEquals("Dentist moved", event.get("title").getAsString());
        // event(id, ..., 2) sets dtstart to 1700000000000 + 2 × 3600000 = 1700007200000, so this
        // proves the update moved the start and not only the title.
        assertEquals(1700000000000L + 2 * 3600000L, event.get("dtstart").getAsLong());

        // Delete echoes only the ids it removed; the unknown 999 is left out of the answer.
        assertEquals("[\"" + id + "\"]", post("/deletecalendarevent", "[\"" + id + "\",\"999\"]", 200));
        assertEquals(0, events(0, 10).size());
    }

    @Test
    public void pagesAndErases() throws Exception {
        for (int i = 1; i <= 3; i++) {
            post("/insertcalendarevent", event(null, "Meeting " + i, i), 200);
        }
        // Three events and a window of 2 from 0: the answer's start is 2, the offset of the next
        // page.
        assertEquals(2, page(0, 2).get("start").getAsLong());
        JsonObject last = page(2, 2);
        // start -1 marks the last page; its one event is Meeting 1, the earliest, so events are
        // listed from latest start to earliest.
        assertEquals(-1, last.get("start").getAsLong());
        assertEquals("Meeting 1", last.getAsJsonArray("dataList").get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("{\"result\":\"ok\",\"type\":\"calendar\"}", post("/erasecalendar", "", 200));
        assertEquals(0, events(0, 10).size());
        // erasing a calendar with no events left is no failure
        assertEquals("{\"result\":\"ok\",\"type\":\"calendar\"}", post("/erasecalendar", "", 200));
    }

    @Test
    public void refusesBadRequestsAndWithoutPermission() throws Exception {
        // The body is well formed but the calendarId query parameter is missing, so the listing is
        // refused with 400.
        post("/calendarevent", "{\"start\":\"0\",\"count\":\"10\"}", 400);
        post("/insertcalendarevent", "", 400);
        // After the denial every route answers 401, even for a well-formed body.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        post("/calendarlist", "", 401);
        post("/insertcalendarevent", event(null, "Dentist", 1), 401);
    }

    /** An hour-long event of the calendar, the given number of hours into the day. */
    private String event(String id, String title, int hour) {
        // Example: hour 1 gives dtstart 1700003600000 and dtend 1700007200000.
        long start = 1700000000000L + hour * 3600000L;
        // The id field is written only when updating; inserts leave it out.
        return "{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"calendarId\":\"" + calendarId + "\",\"title\":\"" + title
                + "\",\"description\":\"\",\"location\":\"Main St\",\"dtstart\":" + start + ",\"dtend\":" + (start + 3600000L) + "}";
    }

    private JsonObject page(int start, int count) throws Exception {
        // Paging values are sent as JSON strings, with the calendar chosen by the query parameter.
        return JsonParser.parseString(post("/calendarevent?calendarId=" + calendarId,
                "{\"start\":\"" + start + "\",\"count\":\"" + count + "\"}", 200)).getAsJsonObject();
    }

    private JsonArray events(int start, int count) throws Exception {
        return page(start, count).getAsJsonArray("dataList");
    }
}
