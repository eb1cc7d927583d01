/*
 * Holds one call-log row, with getters and setters and no checks.
 */
package com.zenrivio.protocol.request.calllog;

/**
 * A call log entry to insert.
 */
public class CalllogInsertRequestData {
    private String number;
    /**
     * date and duration are 0 until set; no unit is fixed here.
     */
    private long date;
    private long duration;
    /**
     * type is a raw int passed along unchanged. This class neither checks it nor gives it a
     * meaning.
     */
    private int type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
