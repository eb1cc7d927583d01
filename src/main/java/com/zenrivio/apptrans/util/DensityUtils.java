/*
 * Reads the density from the system resources, so no Context is needed: at density 2.75, 16 dp
 * gives 44 px.
 */
package com.zenrivio.apptrans.util;

import android.content.res.Resources;

public class DensityUtils {

    /**
     * Density-independent pixels to pixels on this screen, rounded.
     */
    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
