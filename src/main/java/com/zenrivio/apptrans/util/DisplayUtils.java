/*
 * Static, so the values survive the player activity being destroyed and created again. Nothing
 * here resets them; each keeps its value until its setter is called again.
 */
package com.zenrivio.apptrans.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Screen orientation of the video player and the playback position kept across its restarts.
 */
public class DisplayUtils {
    /**
     * Whether the next player start turns the screen to landscape.
     */
    private static boolean landscape = true;
    /**
     * Starts true; this class only stores and returns it.
     */
    private static boolean clearCurrentPosition = true;
    /**
     * Starts at 0 and holds whatever the last setCurrentPosition call gave.
     */
    private static long currentPosition;

    public static void landscape(Activity activity) {
        // With the flag off nothing is requested, so the activity keeps its current orientation;
        // this method never asks for portrait.
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void setLandscape(boolean landscape) {
        DisplayUtils.landscape = landscape;
    }

    public static void toggleScreenOrientation(Activity activity) {
        // Reads the applied configuration, so any orientation that is not landscape, portrait or
        // undefined alike, turns to landscape.
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static boolean isClearCurrentPosition() {
        return clearCurrentPosition;
    }

    public static void setClearCurrentPosition(boolean clearCurrentPosition) {
        DisplayUtils.clearCurrentPosition = clearCurrentPosition;
    }

    public static long getCurrentPosition() {
        return currentPosition;
    }

    public static void setCurrentPosition(long currentPosition) {
        DisplayUtils.currentPosition = currentPosition;
    }
}
