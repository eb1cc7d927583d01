/*
 * Reads and writes the phone's contacts through the ContactsContract provider. A read takes two
 * passes: query first lists the matching aggregated contacts into an insertion-ordered map, then
 * one data-table query fills each bean through readRow. A write goes the other way: rows turns a
 * bean into data-row ContentValues, and insert or update send them together with one raw-contact
 * operation in a single applyBatch call. Every provider call goes through resolver(), the
 * application context's ContentResolver.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts through ContactsContract: one ContactBean per aggregated contact, filled from the data
 * rows of its raw contacts. The listed kinds (phone, e-mail, event, address, relation, website)
 * keep their value in data1, their type in data2 and their label in data3; an IM keeps its
 * protocol and custom protocol there instead. headImage only marks the photo row (image=true); its
 * bytes come from readContactImageHead.
 */
public class ContactOperaDb implements IOperaDb<ContactBean> {
    private static final String TAG = ContactOperaDb.class.getName();

    /**
     * readRow and typedValue read these columns by position, and query matches rows to contacts
     * through index 1, contact_id; inserting a column here shifts every index they use.
     */
    private static final String[] DATA_PROJECTION = {Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9};

    /**
     * Sorted by display name, with the contact _id breaking ties so equal names keep a fixed
     * order; pageQurery appends its limit and offset to this string.
     */
    private static final String ORDER = Contacts.DISPLAY_NAME + ", " + Contacts._ID;

    @Override
    public List<ContactBean> queryAll() {
        // allRows is true because every contact is listed, so one unfiltered data query replaces
        // an IN list holding every id.
        return query(null, null, ORDER, true);
    }

    @Override
    public List<ContactBean> pageQurery(String offset, String limit, String condition) {
        // The limit and offset travel inside the sort order string: limit "20" and offset "40"
        // give "display_name, _id limit 20 offset 40". toInteger re-renders both as numbers, so
        // only a parsed number reaches that clause.
        return query(null, null, ORDER + StringUtils.format(" limit %s offset %s", toInteger(limit), toInteger(offset)), false);
    }

    @Override
    public ContactBean qurery(String id, String moreConditions) {
        // Looks up one contact by its _id and reads data rows only for that id; an id with no
        // contact gives an empty list and so null.
        List<ContactBean> contacts = query(Contacts._ID + "=?", new String[]{id}, null, false);
        return contacts.isEmpty() ? null : contacts.get(0);
    }

    /**
     * {contact count, 0}: contacts have no size of their own.
     */
    @Override
    public long[] getCount() {
        // Only _id is projected because only the row count is used; a null cursor counts as 0.
        Cursor cursor = resolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID}, null, null, null);
        try {
            return new long[]{cursor == null ? 0 : cursor.getCount(), 0};
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean delete(String id) {
        // Long.parseLong throws NumberFormatException on an id that is not a number; true means
        // the provider removed at least one row.
        return resolver().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(id)), null, null) > 0;
    }

    /**
     * Deletes the listed contact; the raw contact is deleted on its own when no contact has that id.
     */
    public boolean delete(String contactId, String rawContactId) {
        // The || short-circuits: the raw contact delete runs, and rawContactId is parsed, only
        // when the contact delete removed nothing.
        return delete(contactId)
                || resolver().delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, Long.parseLong(rawContactId)), null, null) > 0;
    }

    /**
     * Deletes every raw contact, and with them every contact. True when none is left.
     */
    @Override
    public boolean erase() {
        // The provider's count of deleted rows is ignored; success is judged by counting the
        // contacts that are left.
        resolver().delete(RawContacts.CONTENT_URI, null, null);
        return getCount()[0] == 0;
    }

    /**
     * The contact's photo, the large one where the phone keeps one, else the thumbnail; null when
     * it has none.
     */
    public byte[] readContactImageHead(String contactId) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId));
        InputStream in = Contacts.openContactPhotoInputStream(resolver(), uri, true);
        // A contact without a photo returns here before any stream handling.
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtil.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "read contact photo:" + e.getMessage());
            return null;
        } finally {
            // The stream is closed after a successful copy and after a failed one alike; a failure
            // to close is dropped because the result is already decided.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Adds the contact as a new raw contact (no account), with headImage as its photo when given.
     * With merge, a contact of the same display name counts as already there and nothing is added.
     * On success the bean gets the new contact and raw contact ids.
     */
    public boolean insert(ContactBean contactBean, byte[] headImage, boolean merge) {
        LableValues displayname = contactBean.getDisplayname();
        // Merge looks up by display name only when the bean has a non-empty one, so a nameless
        // bean is always inserted.
        if (merge && displayname != null && !TextUtils.isEmpty(displayname.getValue())) {
            Cursor cursor = resolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID},
                    Contacts.DISPLAY_NAME + "=?", new String[]{displayname.getValue()}, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // On a merge hit only the contact id is set; rowContactId stays as it was and
                    // none of the bean's data is written, even if the existing contact differs.
                    contactBean.setId(cursor.getLong(0));
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Operation 0 creates the raw contact with no account. Every data insert below takes its
        // raw_contact_id from this operation's result through back-reference index 0, so this
        // operation must stay first.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());
        for (ContentValues row : rows(contactBean, headImage)) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0).withValues(row).build());
        }
        // A null result means the batch failed and was logged in applyBatch; a SecurityException
        // passes straight through to the caller.
        ContentProviderResult[] results = applyBatch(ops);
        if (results == null) {
            return false;
        }
        // results[0] belongs to the raw contact insert, and its uri ends in the new raw contact
        // id; the aggregated contact id is then read back from the provider.
        long rawContactId = ContentUris.parseId(results[0].uri);
        contactBean.setRowContactId(rawContactId);
        contactBean.setId(contactIdOf(rawContactId));
        return true;
    }

    /**
     * Replaces the data rows of the bean's raw contact (rowContactId) with the bean's. The photo is
     * kept unless headImage brings a new one. False when there is no such raw contact.
     */
    public boolean update(ContactBean contactBean, byte[] headImage) {
        long rawContactId = contactBean.getRowContactId();
        // contactIdOf gives -1 for a missing raw contact, so an unknown rowContactId stops here
        // before any write.
        if (contactIdOf(rawContactId) <= 0) {
            return false;
        }
        boolean newPhoto = headImage != null && headImage.length > 0;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The delete runs first, in the same batch as the inserts. Without a new photo, photo rows
        // are excluded from the delete, so the old photo stays while rows() adds none.
        ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "<>?",
                        new String[]{String.valueOf(rawContactId), newPhoto ? "" : Photo.CONTENT_ITEM_TYPE}).build());
        for (ContentValues row : rows(contactBean, headImage)) {
            // Here raw_contact_id is a fixed value rather than a back-reference, because the raw
            // contact already exists.
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValue(Data.RAW_CONTACT_ID, rawContactId).withValues(row).build());
        }
        return applyBatch(ops) != null;
    }

    private ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> ops) {
        try {
            // A SecurityException is rethrown so a permission failure reaches the caller. Any
            // other failure, such as RemoteException or OperationApplicationException, is logged
            // and turned into null, which insert and update treat as failure.
            return resolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "write contact:" + e.getMessage());
            return null;
        }
    }

    /** The contact of a raw contact, -1 when there is no such raw contact. */
    private long contactIdOf(long rawContactId) {
        // Queries the single raw contact row by its id and reads its contact_id column.
        Cursor cursor = resolver().query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                new String[]{RawContacts.CONTACT_ID}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The contacts that match, in the given order, each with its data rows. allRows reads every
     * data row at once instead of asking for the listed contacts' rows by id.
     */
    private List<ContactBean> query(String selection, String[] args, String sortOrder, boolean allRows) {
        // The LinkedHashMap keeps the contacts in sortOrder and lets each data row find its
        // contact by id; the returned list follows that order.
        Map<Long, ContactBean> contacts = new LinkedHashMap<>();
        Cursor cursor = resolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME},
                selection, args, sortOrder);
        try {
            while (cursor != null && cursor.moveToNext()) {
                ContactBean contactBean = new ContactBean();
                contactBean.setId(cursor.getLong(0));
                // The display name comes from the contact row with dataid 0; readRow later sets
                // the dataid from the structured-name row.
                contactBean.setDisplayname(lableValues(0, null, 0, cursor.getString(1)));
                // Every list starts empty, not null, so readRow can add to it and callers get
                // empty lists for the kinds a contact lacks.
                contactBean.setPhoneData(new ArrayList<>());
                contactBean.setEmailData(new ArrayList<>());
                contactBean.setImData(new ArrayList<>());
                contactBean.setEventData(new ArrayList<>());
                contactBean.setAddressData(new ArrayList<>());
                contactBean.setRelationData(new ArrayList<>());
                contactBean.setWebsiteData(new ArrayList<>());
                contacts.put(contactBean.getId(), contactBean);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no contacts there is no data query at all, so an empty IN () list is never built.
        if (contacts.isEmpty()) {
            return new ArrayList<>();
        }
        String dataSelection = null;
        String[] dataArgs = null;
        if (!allRows) {
            dataArgs = new String[contacts.size()];
            int i = 0;
            for (Long id : contacts.keySet()) {
                dataArgs[i++] = String.valueOf(id);
            }
            // There is one placeholder per listed contact: ids 5, 9 and 12 give "contact_id IN
            // (?,?,?)" with args {"5","9","12"}.
            dataSelection = Data.CONTACT_ID + " IN (" + TextUtils.join(",", Collections.nCopies(dataArgs.length, "?")) + ")";
        }
        // Data rows come in _id order, so the first row seen for a contact decides its
        // rowContactId in readRow. With allRows, the rows of every contact are read, and rows of
        // contacts not listed are skipped below.
        cursor = resolver().query(Data.CONTENT_URI, DATA_PROJECTION, dataSelection, dataArgs, Data._ID);
        try {
            while (cursor != null && cursor.moveToNext()) {
                // A null lookup means the row belongs to a contact outside this result.
                ContactBean contactBean = contacts.get(cursor.getLong(1));
                if (contactBean != null) {
                    readRow(contactBean, cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(contacts.values());
    }

    /** Columns as in DATA_PROJECTION: 0 _id, 2 raw_contact_id, 3 mimetype, 4..12 data1..data9. */
    private static void readRow(ContactBean contactBean, Cursor cursor) {
        long dataId = cursor.getLong(0);
        // A contact may join several raw contacts; only the raw contact of its first data row is
        // kept, and that is the one update rewrites when given this bean.
        if (contactBean.getRowContactId() == 0) {
            contactBean.setRowContactId(cursor.getLong(2));
        }
        String value = cursor.getString(4);
        // Mimetypes not listed, such as group membership, match no case and are ignored.
        switch (cursor.getString(3)) {
            case StructuredName.CONTENT_ITEM_TYPE:
                contactBean.getDisplayname().setDataid(dataId);
                // Name parts are read from data2 to data9 (indexes 5 to 12) in the order rows()
                // writes them: given, family, prefix, middle, suffix, then phonetic given, middle
                // and family.
                contactBean.setFirstName(part(dataId, cursor.getString(5)));
                contactBean.setLastName(part(dataId, cursor.getString(6)));
                contactBean.setNamePrefix(part(dataId, cursor.getString(7)));
                contactBean.setMiddleName(part(dataId, cursor.getString(8)));
                contactBean.setNamePostfix(part(dataId, cursor.getString(9)));
                contactBean.setFirstPhoneticize(part(dataId, cursor.getString(10)));
                contactBean.setMiddlePhoneticize(part(dataId, cursor.getString(11)));
                contactBean.setLastPhoneticize(part(dataId, cursor.getString(12)));
                break;
            case Phone.CONTENT_ITEM_TYPE:
                // typedValue takes data1 as the value, data2 as the type and data3 as the label.
                contactBean.getPhoneData().add(typedValue(cursor));
                break;
            case Email.CONTENT_ITEM_TYPE:
                contactBean.getEmailData().add(typedValue(cursor));
                break;
            case Event.CONTENT_ITEM_TYPE:
                contactBean.getEventData().add(typedValue(cursor));
                break;
            case StructuredPostal.CONTENT_ITEM_TYPE:
                contactBean.getAddressData().add(typedValue(cursor));
                break;
            case Relation.CONTENT_ITEM_TYPE:
                contactBean.getRelationData().add(typedValue(cursor));
                break;
            case Website.CONTENT_ITEM_TYPE:
                contactBean.getWebsiteData().add(typedValue(cursor));
                break;
            case Im.CONTENT_ITEM_TYPE:
                // An IM reads data5 (index 8) as the protocol type and data6 (index 9) as the
                // custom protocol label; a missing protocol counts as PROTOCOL_CUSTOM.
                contactBean.getImData().add(lableValues(dataId, cursor.getString(9),
                        cursor.isNull(8) ? Im.PROTOCOL_CUSTOM : cursor.getInt(8), value));
                break;
            case Organization.CONTENT_ITEM_TYPE:
                // The company is data1 and the job title data4 (index 7); a second organization
                // row overwrites the first, and repeated nickname and note rows do the same.
                contactBean.setCompanyName(part(dataId, value));
                contactBean.setCompanyJob(part(dataId, cursor.getString(7)));
                break;
            case Nickname.CONTENT_ITEM_TYPE:
                contactBean.setNickname(part(dataId, value));
                break;
            case Note.CONTENT_ITEM_TYPE:
                contactBean.setNote(part(dataId, value));
                break;
            case Photo.CONTENT_ITEM_TYPE:
                // The photo bytes are not in DATA_PROJECTION, so only the row id is kept here.
                contactBean.setHeadImage(lableValues(dataId, null, 0, null));
                contactBean.setImage(true);
                break;
        }
    }

    /** The bean's data rows, without raw_contact_id; empty values are left out. */
    private static List<ContentValues> rows(ContactBean contactBean, byte[] headImage) {
        List<ContentValues> rows = new ArrayList<>();
        ContentValues name = new ContentValues();
        // The structured-name row carries the display name and all name parts, and it is added
        // only when at least one of them is non-empty.
        put(name, StructuredName.DISPLAY_NAME, contactBean.getDisplayname());
        put(name, StructuredName.GIVEN_NAME, contactBean.getFirstName());
        put(name, StructuredName.FAMILY_NAME, contactBean.getLastName());
        put(name, StructuredName.PREFIX, contactBean.getNamePrefix());
        put(name, StructuredName.MIDDLE_NAME, contactBean.getMiddleName());
        put(name, StructuredName.SUFFIX, contactBean.getNamePostfix());
        put(name, StructuredName.PHONETIC_GIVEN_NAME, contactBean.getFirstPhoneticize());
        put(name, StructuredName.PHONETIC_MIDDLE_NAME, contactBean.getMiddlePhoneticize());
        put(name, StructuredName.PHONETIC_FAMILY_NAME, contactBean.getLastPhoneticize());
        add(rows, StructuredName.CONTENT_ITEM_TYPE, name);
        ContentValues organization = new ContentValues();
        put(organization, Organization.COMPANY, contactBean.getCompanyName());
        put(organization, Organization.TITLE, contactBean.getCompanyJob());
        add(rows, Organization.CONTENT_ITEM_TYPE, organization);
        ContentValues nickname = new ContentValues();
        put(nickname, Nickname.NAME, contactBean.getNickname());
        add(rows, Nickname.CONTENT_ITEM_TYPE, nickname);
        ContentValues note = new ContentValues();
        put(note, Note.NOTE, contactBean.getNote());
        add(rows, Note.CONTENT_ITEM_TYPE, note);
        typed(rows, Phone.CONTENT_ITEM_TYPE, contactBean.getPhoneData());
        typed(rows, Email.CONTENT_ITEM_TYPE, contactBean.getEmailData());
        typed(rows, Event.CONTENT_ITEM_TYPE, contactBean.getEventData());
        typed(rows, StructuredPostal.CONTENT_ITEM_TYPE, contactBean.getAddressData());
        typed(rows, Relation.CONTENT_ITEM_TYPE, contactBean.getRelationData());
        typed(rows, Website.CONTENT_ITEM_TYPE, contactBean.getWebsiteData());
        if (contactBean.getImData() != null) {
            for (LableValues im : contactBean.getImData()) {
                ContentValues values = new ContentValues();
                put(values, Im.DATA, im);
                // Protocol and custom protocol are written only with a non-empty handle, so an IM
                // without a handle adds no row at all.
                if (values.size() > 0) {
                    values.put(Im.PROTOCOL, im.getLabletype());
                    values.put(Im.CUSTOM_PROTOCOL, im.getLable());
                }
                add(rows, Im.CONTENT_ITEM_TYPE, values);
            }
        }
        // A null or empty headImage adds no photo row; in update this is what keeps the old photo.
        if (headImage != null && headImage.length > 0) {
            ContentValues photo = new ContentValues();
            photo.put(Photo.PHOTO, headImage);
            add(rows, Photo.CONTENT_ITEM_TYPE, photo);
        }
        return rows;
    }

    /**
     * Each item becomes data1 value, data2 type and data3 label: a phone with value "555", type 2
     * and no label gives {data1 "555", data2 2, data3 null, mimetype Phone.CONTENT_ITEM_TYPE}. An
     * item with an empty value is dropped along with its type and label.
     */
    private static void typed(List<ContentValues> rows, String mimetype, List<LableValues> list) {
        if (list == null) {
            return;
        }
        for (LableValues item : list) {
            ContentValues values = new ContentValues();
            put(values, Data.DATA1, item);
            if (values.size() > 0) {
                values.put(Data.DATA2, item.getLabletype());
                values.put(Data.DATA3, item.getLable());
            }
            add(rows, mimetype, values);
        }
    }

    /**
     * Null beans and null or empty values are skipped, so values stays empty and add then drops
     * it.
     */
    private static void put(ContentValues values, String column, LableValues lableValues) {
        if (lableValues != null && !TextUtils.isEmpty(lableValues.getValue())) {
            values.put(column, lableValues.getValue());
        }
    }

    /**
     * The mimetype is added only to a non-empty row, so it never makes a row count as having
     * content on its own.
     */
    private static void add(List<ContentValues> rows, String mimetype, ContentValues values) {
        if (values.size() > 0) {
            values.put(Data.MIMETYPE, mimetype);
            rows.add(values);
        }
    }

    private static LableValues typedValue(Cursor cursor) {
        return lableValues(cursor.getLong(0), cursor.getString(6), cursor.getInt(5), cursor.getString(4));
    }

    private static LableValues part(long dataId, String value) {
        // A null column gives a null field rather than an empty LableValues, so readers can tell a
        // missing part apart.
        return value == null ? null : lableValues(dataId, null, 0, value);
    }

    private static LableValues lableValues(long dataId, String lable, int labletype, String value) {
        LableValues lableValues = new LableValues();
        lableValues.setDataid(dataId);
        lableValues.setLable(lable);
        lableValues.setLabletype(labletype);
        lableValues.setValue(value);
        return lableValues;
    }

    private static ContentResolver resolver() {
        return MainApplication.getContext().getContentResolver();
    }

    /**
     * Trims and re-renders the number, so " 20 " becomes "20"; null throws NullPointerException
     * and text that is not a whole number throws NumberFormatException.
     */
    private static String toInteger(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }
}
