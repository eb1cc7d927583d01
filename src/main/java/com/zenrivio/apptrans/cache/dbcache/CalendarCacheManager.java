/*
 * A singleton holding two lookup maps that a restore fills and queries. Whole maps are swapped in
 * by the setters, and the keyed getters return a primitive long so callers never see a null.
 */
package com.zenrivio.apptrans.cache.dbcache;

import java.util.HashMap;
import java.util.Map;

/**
 * Calendar ids keyed by account name + type, and event ids keyed by title + description + start
 * + end, so a restore can tell which ones are already there.
 */
public class CalendarCacheManager {
    private static volatile CalendarCacheManager instance;
    private Map<String, Long> calendarMap = new HashMap<>();
    private Map<String, Long> calendarEventMap = new HashMap<>();

    public static CalendarCacheManager getInstance() {
        if (instance == null) {
            synchronized (CalendarCacheManager.class) {
                if (instance == null) {
                    instance = new CalendarCacheManager();
                }
            }
        }
        return instance;
    }

    private CalendarCacheManager() {

    }

    /**
     * Returns the live map, so puts through it change what the keyed lookup sees.
     */
    public Map<String, Long> getCalendarMap() {
        return calendarMap;
    }

    /**
     * The id of the calendar, -1 when there is none.
     */
    public long getCalendarMap(String key) {
        // Example: with {"a"=5}, a lookup of "a" returns 5 and a lookup of "b" returns -1; the
        // stored Long unboxes to long.
        Long id = calendarMap.get(key);
        return id == null ? -1 : id;
    }

    public void setCalendarMap(Map<String, Long> calendarMap) {
        this.calendarMap = calendarMap;
    }

    public Map<String, Long> getCalendarEventMap() {
        return calendarEventMap;
    }

    /**
     * The id of the event, -1 when there is none.
     */
    public long getCalendarEventMap(String key) {
        // An event id stored as -1 reads the same as a missing key.
        Long id = calendarEventMap.get(key);
        return id == null ? -1 : id;
    }

    public void setCalendarEventMap(Map<String, Long> calendarEventMap) {
        this.calendarEventMap = calendarEventMap;
    }
}
