/*
 * Null and zero-length text count as empty; text of spaces only does not.
 */
package com.zenrivio.apptrans.util.encryption.base;

/**
 * Empty-text check.
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
