/*
 * A shared registry maps transfer ids to their OkHttp calls, so any thread can cancel a download
 * by its id.
 */
package com.zenrivio.clientlib;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The downloads in flight, by transfer id. A cancelled id is dropped at once, so the downloader
 * that then fails can tell a cancel (id gone) from an error (id still here).
 */
public class RequestCallManaer {
    private static volatile RequestCallManaer instance;
    /**
     * Synchronized because downloads add and remove themselves while other threads cancel; a
     * second put under the same id replaces the stored call.
     */
    private final Map<String, Call> calls = Collections.synchronizedMap(new HashMap<>());

    public static RequestCallManaer getInstance() {
        if (instance == null) {
            synchronized (RequestCallManaer.class) {
                if (instance == null) {
                    instance = new RequestCallManaer();
                }
            }
        }
        return instance;
    }

    private RequestCallManaer() {
    }

    public void put(String id, Call call) {
        calls.put(id, call);
    }

    public boolean callExist(String id) {
        return calls.containsKey(id);
    }

    public void remove(String id) {
        calls.remove(id);
    }

    public void cancel(String id) {
        // Removes the call before cancelling it; an unknown id does nothing.
        Call call = calls.remove(id);
        if (call != null) {
            call.cancel();
        }
    }
}
