/*
 * Looks up and launches other installed apps by package name through the PackageManager.
 */
package com.zenrivio.apptrans.util;

import android.content.Context;
import android.content.Intent;

public class SystemUtils {

    /**
     * Whether the package is installed on this device.
     */
    public static boolean isAppExist(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and the catch
            // turns that into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity; does nothing when it has none.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
