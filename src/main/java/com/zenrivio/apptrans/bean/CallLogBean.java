/*
 * cursorToCalllogBean turns each call row into a bean. Date, number, type and duration go through
 * the inherited setters; id, name and location go into this class's own fields. When a row has no
 * cached name, lookupName queries the contacts phone lookup for the number. contactMap, supplied
 * and kept by the caller, caches those answers across rows and calls, and lookup failures are
 * logged and give null.
 */
package com.zenrivio.apptrans.bean;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A row of CallLog.Calls: the insertable call plus its id, the caller's name and the geocoded location.
 */
public class CallLogBean extends CalllogInsertRequestData {
    private long id;
    private String name;
    private String location;

    public long getId() {
        return id;
    }

    /**
     * A call with no cached name gets the contact name of its number; contactMap keeps the names
     * already looked up (number to name) so each number is looked up once.
     */
    public static List<CallLogBean> cursorToCalllogBean(Cursor cursor, Map<String, String> contactMap) {
        List<CallLogBean> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            CallLogBean bean = new CallLogBean();
            bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
            bean.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            bean.setNumber(cursor.getString(cursor.getColumnIndex("number")));
            bean.setType(cursor.getInt(cursor.getColumnIndex("type")));
            bean.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
            bean.name = cursor.getString(cursor.getColumnIndex("name"));
            bean.location = cursor.getString(cursor.getColumnIndex("geocoded_location"));
            String number = bean.getNumber();
            // Rows with an empty number skip the lookup and keep their empty name.
            if (TextUtils.isEmpty(bean.name) && !TextUtils.isEmpty(number)) {
                // containsKey rather than get, so a number whose lookup found no name is cached as
                // null and never queried again.
                if (!contactMap.containsKey(number)) {
                    contactMap.put(number, lookupName(number));
                }
                bean.name = contactMap.get(number);
            }
            list.add(bean);
        }
        return list;
    }

    private static String lookupName(String number) {
        Cursor cursor = null;
        try {
            // The number is encoded as a single path segment of the filter URI.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = MainApplication.getContext().getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // When several contacts share the number, the first row returned supplies the
                // name.
                return cursor.getString(0);
            }
        } catch (Exception ex) {
            // Any exception from the query is logged and treated as no name found.
            LogMessagerUtil.logERROR(CallLogBean.class.getName(), "lookup contact name:" + ex.getMessage());
        } finally {
            // finally closes the cursor on every path, including the early return with a name.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
