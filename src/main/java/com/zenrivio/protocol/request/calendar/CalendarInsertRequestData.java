/*
 * Carries a calendar event from the peer's JSON. There are only getters, so the fields get their
 * values from deserialisation and stay as they are afterwards.
 */
package com.zenrivio.protocol.request.calendar;

/**
 * A calendar event to insert or update, sent by the peer.
 */
public class CalendarInsertRequestData {
    private String id;
    private String calendarId;
    /**
     * Both times are 0 when the peer leaves them out, and nothing here checks that dtend is not
     * before dtstart.
     */
    private long dtstart;
    private long dtend;
    private String title;
    private String description;
    private String location;

    public String getId() {
        return id;
    }

    public String getCalendarId() {
        return calendarId;
    }

    public long getDtstart() {
        return dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }
}
