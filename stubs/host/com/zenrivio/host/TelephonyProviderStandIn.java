// Stand-in for the phone's telephony providers (authorities sms, mms and mms-sms: Telephony.Sms, Mms, Threads), which Robolectric lacks.
package com.zenrivio.host;

import android.app.role.RoleManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SMS (sms), MMS (pdu) with their parts and addresses, and the threads both belong to. As on the
 * phone: a thread is found or made for a set of recipients (mms-sms/threadID), whose addresses
 * are kept once each (canonical-addresses); a thread's date, snippet and message count follow its
 * messages, and a thread left without messages goes; deleting a conversation deletes its
 * messages; a part's data is a file, read and written through mms/part/#. Only the default SMS
 * app may write: the writes of any other app change nothing.
 */
public class TelephonyProviderStandIn extends RowProviderStandIn {

    @Override
    protected void create() {
        table("sms", "", "sms", "thread_id INTEGER, address TEXT, body TEXT, date INTEGER, read INTEGER DEFAULT 0,"
                + " type INTEGER, status INTEGER DEFAULT -1");
        table("mms", "", "pdu", "thread_id INTEGER, date INTEGER, read INTEGER DEFAULT 0, msg_box INTEGER, m_type INTEGER,"
                + " ct_t TEXT, tr_id TEXT, m_cls TEXT, pri INTEGER, m_size INTEGER, st INTEGER, sub TEXT, sub_cs INTEGER, v INTEGER");
        table("mms", "part", "part", "mid INTEGER, seq INTEGER, ct TEXT, name TEXT, chset INTEGER, cid TEXT, cl TEXT,"
                + " fn TEXT, text TEXT");
        route("mms", "#/part", "part", "mid");
        table("mms", "addr", "addr", "msg_id INTEGER, address TEXT, type INTEGER, charset INTEGER");
        route("mms", "#/addr", "addr", "msg_id");
        table("mms-sms", "canonical-addresses", "canonical_addresses", "address TEXT");
        table("mms-sms", "conversations", "threads", "date INTEGER, message_count INTEGER DEFAULT 0,"
                + " recipient_ids TEXT, snippet TEXT, type INTEGER DEFAULT 0");
        route("mms-sms", "threadID", "threads", null);
        // MMS dates are in seconds, SMS dates in milliseconds.
        db.execSQL("CREATE VIEW messages AS SELECT thread_id, body AS snippet, date FROM sms"
                + " UNION ALL SELECT thread_id, sub, date * 1000 FROM pdu");
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"threadID".equals(uri.getLastPathSegment())) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        List<Long> ids = new ArrayList<>();
        for (String address : uri.getQueryParameters("recipient")) {
            ids.add(idOf("canonical_addresses", "address", address));
        }
        Collections.sort(ids);
        long thread = idOf("threads", "recipient_ids", TextUtils.join(" ", ids));
        return db.rawQuery("SELECT " + thread + " AS _id", null);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // A row is stored with just the values given, whereas the phone's SmsProvider fills in a
        // missing date and finds the thread_id from the address.
        return smsApp() ? super.insert(uri, values) : null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return smsApp() ? super.update(uri, values, selection, selectionArgs) : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!smsApp()) {
            return 0;
        }
        if (!route(uri).table.equals("threads")) {
            return super.delete(uri, selection, selectionArgs);
        }
        String thread = route(uri).column == null ? null : "thread_id = " + route(uri).number(uri);
        int count = db.delete("sms", thread, null) + db.delete("pdu", thread, null);
        changed("pdu");
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String id = uri.getLastPathSegment();
        if (!route(uri).table.equals("part") || !"_id".equals(route(uri).column)
                || DatabaseUtils.queryNumEntries(db, "part", "_id = ?", new String[]{id}) == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        // A part's data is kept in this provider's cache folder, named by the part's id, and only
        // while that part row exists.
        return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "mms_part_" + id), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    protected void changed(String table) {
        if (!table.equals("sms") && !table.equals("pdu")) {
            return;
        }
        db.execSQL("DELETE FROM part WHERE mid NOT IN (SELECT _id FROM pdu)");
        db.execSQL("DELETE FROM addr WHERE msg_id NOT IN (SELECT _id FROM pdu)");
        String of = " FROM messages m WHERE m.thread_id = threads._id";
        db.execSQL("UPDATE threads SET message_count = (SELECT count(*)" + of + "), date = (SELECT max(m.date)" + of
                + "), snippet = (SELECT m.snippet" + of + " ORDER BY m.date DESC LIMIT 1)");
        db.execSQL("DELETE FROM threads WHERE message_count = 0");
    }

    /** The id of the row whose column holds value, made when there is none. */
    private long idOf(String table, String column, String value) {
        try (Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE " + column + " = ?", new String[]{value})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues row = new ContentValues();
        row.put(column, value);
        if (table.equals("threads")) {
            row.put("date", System.currentTimeMillis());
        }
        return db.insert(table, null, row);
    }

    private boolean smsApp() {
        return getContext().getSystemService(RoleManager.class).isRoleHeld(RoleManager.ROLE_SMS);
    }
}
