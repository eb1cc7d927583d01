/*
 * Two thin wrappers over Toast.makeText, one for text and one for a string resource; they return
 * the toast without showing it, so callers must call show().
 */
package com.zenrivio.apptrans.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast. A plain text toast: it also shows while the app is in the background
 * (MessagePermissionProcess asks the user to bring the app to the front), where a toast with a
 * custom view is not shown.
 */
public class ToastUIView {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
