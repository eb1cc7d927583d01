/*
 * Copies calendar rows from a cursor into beans. cursorToCalendar looks up the optional color
 * column once before the loop, then reads the id, display name and account fields for each row.
 * Setters exist for name and account fields, but id and color are filled only by the cursor
 * conversion.
 */
package com.zenrivio.apptrans.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of CalendarContract.Calendars.
 */
public class CalendarBean {
    private long id;
    private String displayName;
    private String accountName;
    private String accountType;
    /**
     * Stays 0 when the cursor has no calendar_color column.
     */
    private int color;

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /**
     * The color is read only where the projection has calendar_color.
     */
    public static List<CalendarBean> cursorToCalendar(Cursor cursor) {
        List<CalendarBean> list = new ArrayList<>();
        if (cursor == null) {
            // A null cursor gives an empty list instead of failing.
            return list;
        }
        // Looked up once, since the column set is fixed for the cursor; -1 means the projection
        // lacks it.
        int colorIndex = cursor.getColumnIndex("calendar_color");
        while (cursor.moveToNext()) {
            CalendarBean bean = new CalendarBean();
            bean.id = cursor.getLong(cursor.getColumnIndex("_id"));
            bean.displayName = cursor.getString(cursor.getColumnIndex("calendar_displayName"));
            bean.accountName = cursor.getString(cursor.getColumnIndex("account_name"));
            bean.accountType = cursor.getString(cursor.getColumnIndex("account_type"));
            if (colorIndex != -1) {
                bean.color = cursor.getInt(colorIndex);
            }
            list.add(bean);
        }
        return list;
    }
}
