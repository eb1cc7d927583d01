/*
 * The String-tag calls map straight to Log.e, Log.d and Log.i. The Class overloads pass the
 * class's fully qualified name as the tag into those same calls.
 */
package com.zenrivio.apptrans.util.log;

import android.util.Log;

/**
 * The app's logging over android.util.Log. Tagged by a string or by the calling class; a null
 * message is logged as "null".
 */
public class LogMessagerUtil {

    public static void logERROR(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInformation(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(Class<?> cls, String msg) {
        // The tag is the fully qualified name, e.g. com.zenrivio.apptrans.util.AdbCmd.
        logDebug(cls.getName(), msg);
    }

    public static void info(Class<?> cls, String msg) {
        logInformation(cls.getName(), msg);
    }

    public static void error(Class<?> cls, String msg) {
        logERROR(cls.getName(), msg);
    }
}
