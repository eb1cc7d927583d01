/*
 * Time zone, date and duration text; the date and duration use Locale.US, so digits stay ASCII.
 */
package com.zenrivio.apptrans.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * The device's time zone id, e.g. "Europe/Paris".
     */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * A time in milliseconds written month first, e.g. "03/15/2024 14:05".
     */
    public static String getWestFormatTime(long time) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; it prints in the
        // device's default time zone.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * A duration in milliseconds as hours:minutes:seconds, e.g. 3725000 gives "01:02:05".
     */
    public static String getHHMMSS(long duration) {
        long seconds = duration / 1000;
        // Milliseconds are cut off and hours are not wrapped: 359999000 gives "99:59:59" and
        // 360000000 gives "100:00:00".
        return StringUtils.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
