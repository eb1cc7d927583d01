/*
 * Drives the call-log HTTP routes through the phone's running server: setUp installs the row and
 * contacts providers, starts the server and grants READ_CALL_LOG. Tests post bodies built by call,
 * list them through page on /callloglist, delete and erase them, and check that the caller's name
 * is taken from a contact written by contact. The last test registers RefusingCallLog under the
 * call_log authority to show how a failed insert is answered. The post helper asserts the given
 * status on every request.
 */
package com.zenrivio.apptrans.model.calllog;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.host.CallLogProviderStandIn;
import com.zenrivio.host.ContactsProviderStandIn;
import com.zenrivio.host.RowProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zenrivio.apptrans.model.message.MessagesOverHttpTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call log routes (CallLogModel) through the phone's running HTTP server, with the call log
 * provider stand-in holding the phone's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogOverHttpTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        RowProviderStandIn.install();
        // Contacts are needed because the listing fills each call's name from a stored contact
        // with the same number.
        ContactsProviderStandIn.install();
        MediaHttp.startPhone();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
    }

    @Test
    public void insertListDelete() throws Exception {
        contact("Bob Jones", "+1 555 0200");
        // The first call, at hour 1, has no matching contact.
        assertEquals("{\"result\":true}", post("/insertcalllog", call("+1 555 0100", 1), 200));
        post("/insertcalllog", call("+1 555 0200", 2), 200);
        JsonObject page = page(0, 10);
        // Two calls fit a window of 10, so the single page reports start -1.
        assertEquals(-1, page.get("start").getAsLong());
        JsonArray calls = page.getAsJsonArray("dataList");
        // Index 0 is the hour-2 call, so calls are listed newest first.
        JsonObject newest = calls.get(0).getAsJsonObject();
        assertEquals("+1 555 0200", newest.get("number").getAsString());
        // 65 is the duration every body from call sends.
        assertEquals(65, newest.get("duration").getAsLong());
        // the caller's name is that of the stored contact with the number
        assertEquals("Bob Jones", newest.get("name").getAsString());
        // Index 1 is the older hour-1 call, the one deleted next.
        String id = calls.get(1).getAsJsonObject().get("id").getAsString();
        // Only the existing id is echoed back; 999 matches no row and is dropped.
        assertEquals("[\"" + id + "\"]", post("/deletecalllog", "[\"" + id + "\",\"999\"]", 200));
        // The hour-2 call is still listed after the delete.
        assertEquals(1, page(0, 10).getAsJsonArray("dataList").size());
    }

    @Test
    public void pagesAndErases() throws Exception {
        for (int i = 1; i <= 3; i++) {
            post("/insertcalllog", call("100", i), 200);
        }
        // Three calls with a window of 2: the next page starts at offset 2.
        assertEquals(2, page(0, 2).get("start").getAsLong());
        JsonObject last = page(2, 2);
        assertEquals(-1, last.get("start").getAsLong());
        // The last page holds the one remaining call and reports start -1.
        assertEquals(1, last.getAsJsonArray("dataList").size());
        assertEquals("{\"result\":\"ok\",\"type\":\"calllog\"}", post("/erasecalllog", "", 200));
        assertEquals(0, page(0, 10).getAsJsonArray("dataList").size());
    }

    @Test
    public void refusesBadRequestsAndWithoutPermission() throws Exception {
        // A start that is not a number is refused with 400.
        post("/callloglist", "{\"start\":\"first\",\"count\":\"10\"}", 400);
        post("/insertcalllog", "", 400);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG);
        post("/callloglist", "{\"start\":\"0\",\"count\":\"10\"}", 401);
        post("/insertcalllog", call("100", 1), 401);
        // Delete is guarded by READ_CALL_LOG as well as listing and insert.
        post("/deletecalllog", "[\"1\"]", 401);

        // a call the phone's call log refuses to store is not reported as stored
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        // From here on, inserts at the call_log authority reach RefusingCallLog, whose insert
        // always throws.
        Robolectric.setupContentProvider(RefusingCallLog.class, "call_log");
        // The SecurityException is answered as status 200 with result false rather than as an
        // error status.
        assertEquals("{\"result\":false}", post("/insertcalllog", call("100", 1), 200));
    }

    /** The phone's call log refusing writes, as it does to an app without the write permission. */
    public static class RefusingCallLog extends CallLogProviderStandIn {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert throws, whatever the values, so no row is ever stored.
            throw new SecurityException("Permission Denial: writing the call log");
        }
    }

    /** A contact with a name and a phone number, stored on the phone. */
    private void contact(String name, String number) {
        // A raw contact is inserted first; its id ties the name row and the phone row in the Data
        // table to one contact.
        ContentResolver resolver = app.getContentResolver();
        ContentValues row = new ContentValues();
        row.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, row));
        // clear drops the raw contact's columns before the data rows are built.
        row.clear();
        row.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
        // The same values object is reused: RAW_CONTACT_ID stays, MIMETYPE is replaced and NUMBER
        // added, while the DISPLAY_NAME key from the name row is still present.
        row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        resolver.insert(ContactsContract.Data.CONTENT_URI, row);
    }

    /** An incoming call of 65 s, the given number of hours into the day. */
    private static String call(String number, int hour) {
        // Example: hour 2 gives date 1700000000000 + 7200000 = 1700007200000; type is 1 for every
        // call.
        return "{\"number\":\"" + number + "\",\"date\":" + (1700000000000L + hour * 3600000L) + ",\"duration\":65,\"type\":1}";
    }

    private static JsonObject page(int start, int count) throws Exception {
        // Paging values go as JSON strings, and status 200 is asserted before parsing.
        return JsonParser.parseString(post("/callloglist", "{\"start\":\"" + start + "\",\"count\":\"" + count + "\"}", 200)).getAsJsonObject();
    }
}
