/*
 * A single daemon thread runs logcat -v time and appends each output line to a shared list capped
 * at MAX_LINES. getLogcat hands out copies of that list under the same lock.
 */
package com.zenrivio.apptrans.util;

import android.content.Context;

import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Follows the app's own log (logcat shows an app only its own lines) and keeps the latest lines
 * for the /logcat route.
 */
public class LogCatUtils {
    private static final String TAG = LogCatUtils.class.getName();
    private static final int MAX_LINES = 2000;
    private static final LinkedList<String> lines = new LinkedList<>();
    private static Thread reader;

    public static synchronized void start(Context context) {
        // reader stays set even after its thread ends, so later calls never start a second reader.
        if (reader != null) {
            return;
        }
        reader = new Thread(LogCatUtils::read, "logcat");
        // A daemon thread, so the blocked read never keeps the process from exiting.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The kept lines, oldest first.
     */
    public static List<String> getLogcat() {
        synchronized (lines) {
            // A copy, so the caller can iterate while the reader keeps appending.
            return new ArrayList<>(lines);
        }
    }

    private static void read() {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // readLine blocks until logcat writes; null comes only when logcat's output ends.
            while ((line = bufferedReader.readLine()) != null) {
                synchronized (lines) {
                    lines.add(line);
                    // Drops the oldest line once the list passes 2000, so only the latest lines
                    // are kept.
                    if (lines.size() > MAX_LINES) {
                        lines.removeFirst();
                    }
                }
            }
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "read logcat ex:" + e.getMessage());
        }
    }
}
