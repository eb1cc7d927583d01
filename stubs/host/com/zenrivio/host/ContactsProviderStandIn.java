// Stand-in for the phone's contacts provider (authority com.android.contacts, ContactsContract), which Robolectric lacks.
package com.zenrivio.host;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps raw contacts and their data rows in an in-memory SQLite database. Each raw contact makes
 * its own aggregated contact (no joining of several raw contacts); the contact's display name is
 * taken, as on the phone, from its name, else nickname, organisation, phone or e-mail row. Deleting
 * removes rows at once (no sync-adapter marking). Contacts have no display photo file, so photo
 * readers get the thumbnail stored in the photo row. A phone lookup finds the contacts with a
 * number that the phone takes for the same (PhoneNumberUtils.compare).
 */
public class ContactsProviderStandIn extends ProviderStandIn {
    private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_PHOTO = 3, CONTACTS_LOOKUP = 4,
            CONTACTS_LOOKUP_ID = 5, RAW_CONTACTS = 6, RAW_CONTACTS_ID = 7, DATA = 8, DATA_ID = 9, PHONE_LOOKUP = 10;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP_ID);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

    private static ContactsProviderStandIn installed;

    /**
     * Registers a fresh, empty provider for com.android.contacts in the running (test) app; the
     * one installed before is closed.
     */
    public static synchronized ContactsProviderStandIn install() {
        if (installed != null) {
            installed.db.close();
        }
        installed = Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        return installed;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        StringBuilder dataColumns = new StringBuilder();
        for (int i = 1; i <= 14; i++) {
            dataColumns.append(", data").append(i).append(" TEXT");
        }
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_raw_contact_id INTEGER, lookup TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0"
                + dataColumns + ", data15 BLOB)");
        // Raw contact ids run apart from contact ids, as they do on a phone.
        db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('raw_contacts', 100)");
        // view_data adds only the raw contact's contact id and account. The phone's data rows also
        // carry contact columns such as display_name and lookup, which a projection or selection
        // here cannot name.
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id,"
                + " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type"
                + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
        // view_contacts has only these columns. A projection or selection naming another column
        // the phone serves, such as starred, photo_uri or display_name_primary, fails in SQLite
        // here.
        db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, c.lookup AS lookup,"
                + " c.name_raw_contact_id AS name_raw_contact_id,"
                + " (SELECT d.data1 FROM view_data d WHERE d.contact_id = c._id AND d.data1 <> '' AND d.mimetype IN"
                + " ('" + NAME + "', 'vnd.android.cursor.item/nickname', 'vnd.android.cursor.item/organization',"
                + " 'vnd.android.cursor.item/phone_v2', 'vnd.android.cursor.item/email_v2')"
                + " ORDER BY CASE d.mimetype WHEN '" + NAME + "' THEN 1 WHEN 'vnd.android.cursor.item/nickname' THEN 2"
                + " WHEN 'vnd.android.cursor.item/organization' THEN 3 WHEN 'vnd.android.cursor.item/phone_v2' THEN 4"
                + " ELSE 5 END, d._id LIMIT 1) AS display_name,"
                + " (SELECT d._id FROM view_data d WHERE d.contact_id = c._id AND d.mimetype = '" + PHOTO + "'"
                + " AND d.data15 IS NOT NULL LIMIT 1) AS photo_id,"
                + " EXISTS (SELECT 1 FROM view_data d WHERE d.contact_id = c._id"
                + " AND d.mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number"
                + " FROM contacts c");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACTS_ID:
                return db.query("view_contacts", projection, and("_id = " + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                // For lookup uris the selection and its arguments are ignored, unlike the phone,
                // which also narrows the contact by them.
                return db.query("view_contacts", projection, "_id = " + contactOfLookup(uri), null, null, null, sortOrder);
            case CONTACTS_PHOTO:
                return db.query("view_data", projection, "_id = (SELECT photo_id FROM view_contacts WHERE _id = ?)",
                        new String[]{uri.getPathSegments().get(1)}, null, null, null);
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, and("deleted = 0", selection), selectionArgs, null, null, sortOrder);
            case RAW_CONTACTS_ID:
                return db.query("raw_contacts", projection, and("_id = " + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA_ID:
                return db.query("view_data", projection, and("_id = " + ContentUris.parseId(uri), selection),
                        selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                // The cursor has only view_contacts' columns, and any selection is dropped. The
                // phone's phone_lookup rows also carry the matched number with its type and label.
                return phoneLookup(uri.getLastPathSegment(), projection, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown contacts uri " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues raw = new ContentValues(values);
                raw.remove(ContactsContract.RawContacts.CONTACT_ID);
                long rawId = db.insertOrThrow("raw_contacts", null, raw);
                ContentValues contact = new ContentValues();
                contact.put("name_raw_contact_id", rawId);
                contact.put("lookup", "0r" + rawId + "-" + Long.toHexString(System.nanoTime()));
                long contactId = db.insertOrThrow("contacts", null, contact);
                db.execSQL("UPDATE raw_contacts SET contact_id = ? WHERE _id = ?", new Object[]{contactId, rawId});
                return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId);
            }
            case DATA: {
                ContentValues row = new ContentValues(values);
                Long rawId = row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                if (rawId == null || rowCount("raw_contacts", "_id = " + rawId) == 0) {
                    throw new IllegalArgumentException("No raw contact " + rawId + " for " + uri);
                }
                composeName(row);
                return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, db.insertOrThrow("data", null, row));
            }
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        // Only data rows can be updated here. The phone's provider also updates raw contacts and
        // contacts, for example their starred flag.
        if (match != DATA && match != DATA_ID) {
            throw new IllegalArgumentException("Cannot update " + uri);
        }
        if (match == DATA_ID) {
            selection = and("_id = " + ContentUris.parseId(uri), selection);
        }
        ContentValues row = new ContentValues(values);
        composeName(row);
        return db.update("data", row, "_id IN (SELECT _id FROM view_data WHERE " + orAll(selection) + ")", selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (MATCHER.match(uri)) {
            case CONTACTS_ID:
                return deleteRawContacts("contact_id = " + ContentUris.parseId(uri), null);
            case CONTACTS_LOOKUP:
            case CONTACTS_LOOKUP_ID:
                return deleteRawContacts("contact_id = " + contactOfLookup(uri), null);
            case RAW_CONTACTS:
                return deleteRawContacts(selection, selectionArgs);
            case RAW_CONTACTS_ID:
                return deleteRawContacts(and("_id = " + ContentUris.parseId(uri), selection), selectionArgs);
            case DATA:
                return db.delete("data", "_id IN (SELECT _id FROM view_data WHERE " + orAll(selection) + ")", selectionArgs);
            case DATA_ID:
                return db.delete("data", "_id IN (SELECT _id FROM view_data WHERE "
                        + and("_id = " + ContentUris.parseId(uri), selection) + ")", selectionArgs);
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
    }

    /** Deletes the matching raw contacts with their data rows, then the contacts left empty. */
    private int deleteRawContacts(String selection, String[] selectionArgs) {
        String raws = "SELECT _id FROM raw_contacts WHERE " + orAll(selection);
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + raws + ")", selectionArgs == null ? new Object[0] : selectionArgs);
            int count = db.delete("raw_contacts", orAll(selection), selectionArgs);
            db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    private Cursor phoneLookup(String number, String[] projection, String sortOrder) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT contact_id, data1 FROM view_data WHERE mimetype = ?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE})) {
            while (c.moveToNext()) {
                if (PhoneNumberUtils.compare(c.getString(1), number)) {
                    ids.add(c.getString(0));
                }
            }
        }
        return db.query("view_contacts", projection, "_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
                ids.toArray(new String[0]), null, null, sortOrder);
    }

    private long contactOfLookup(Uri uri) {
        String lookup = uri.getPathSegments().get(2);
        try (Cursor c = db.rawQuery("SELECT _id FROM contacts WHERE lookup = ?", new String[]{lookup})) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    private long rowCount(String table, String where) {
        try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table + " WHERE " + where, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** A name row without a display name gets one made from its parts, as the phone does. */
    private static void composeName(ContentValues row) {
        if (!NAME.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                || !TextUtils.isEmpty(row.getAsString("data1"))) {
            return;
        }
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{"data4", "data2", "data5", "data3", "data6"}) {
            String value = row.getAsString(part);
            if (!TextUtils.isEmpty(value)) {
                name.append(name.length() > 0 ? " " : "").append(value);
            }
        }
        if (name.length() > 0) {
            row.put("data1", name.toString());
        }
    }

    private static String and(String first, String selection) {
        return TextUtils.isEmpty(selection) ? first : first + " AND (" + selection + ")";
    }

    private static String orAll(String selection) {
        return TextUtils.isEmpty(selection) ? "1" : selection;
    }
}
