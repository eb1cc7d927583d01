/*
 * Divides the byte count by 1024 per unit step and prints it with two decimals in a fixed locale.
 */
package com.zenrivio.apptrans.util;

public class FileSizeFormatUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count in the largest unit that keeps it at 1 or more, e.g. 1536 gives "1.50 KB".
     */
    public static String format(long size) {
        double value = size;
        int unit = 0;
        // TB is the cap: 2^50 bytes stops there and prints as "1024.00 TB".
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Counts below 1024 print whole, e.g. 512 gives "512 B".
        return unit == 0 ? size + " B" : StringUtils.format("%.2f %s", value, UNITS[unit]);
    }
}
