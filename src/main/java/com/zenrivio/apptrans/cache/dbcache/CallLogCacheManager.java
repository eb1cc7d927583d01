/*
 * A singleton with one map that a restore loads whole through setCallLogMap and checks through the
 * keyed getter, which unboxes the stored Long.
 */
package com.zenrivio.apptrans.cache.dbcache;

import java.util.HashMap;
import java.util.Map;

/**
 * Call log ids keyed by number + date, so a restore can tell which calls are already there.
 */
public class CallLogCacheManager {
    private static volatile CallLogCacheManager instance;
    private Map<String, Long> callLogMap = new HashMap<>();

    public static CallLogCacheManager getInstance() {
        if (instance == null) {
            synchronized (CallLogCacheManager.class) {
                if (instance == null) {
                    instance = new CallLogCacheManager();
                }
            }
        }
        return instance;
    }

    private CallLogCacheManager() {

    }

    /**
     * Returns the live map rather than a copy; writes to it show up in later lookups.
     */
    public Map<String, Long> getCallLogMap() {
        return callLogMap;
    }

    /**
     * The id of the call, -1 when there is none.
     */
    public long getCallLogMap(String key) {
        // An id stored as -1 reads the same as a missing key.
        Long id = callLogMap.get(key);
        return id == null ? -1 : id;
    }

    public void setCallLogMap(Map<String, Long> callLogMap) {
        this.callLogMap = callLogMap;
    }
}
