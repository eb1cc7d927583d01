/*
 * Static helpers applied to an activity's window: one removes the title bar, the other colours the
 * status bar from R.color.colorPrimaryDark.
 */
package com.zenrivio.apptrans.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zenrivio.apptrans.R;

/**
 * Window looks shared by the app's screens. Both calls must come before setContentView.
 */
public class RenderActionBar {

    /**
     * The screen gets no action bar (title bar).
     */
    public static void NoActionBar(Activity activity) {
        // AppCompat draws its own bar, so an AppCompatActivity needs supportRequestWindowFeature;
        // the plain call would not remove that bar.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * The status bar takes the app's dark primary colour.
     */
    public static void statusBarColor(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }
}
