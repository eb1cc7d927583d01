/*
 * Checks runtime permissions against the context given at construction. A set counts as granted
 * only when every permission in it is granted. Once the system will no longer prompt for them,
 * showDeniedDialog sends the user to the app's settings page instead.
 */
package com.zenrivio.apptrans.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrivio.apptrans.R;

/**
 * Runtime permission checks of the app.
 */
public class AppPermission {
    /**
     * Used only for the checks; showDeniedDialog works from its own context parameter.
     */
    private Context context;

    public AppPermission(Context context) {
        this.context = context;
    }

    public boolean isAllPermissionGranted(String[] permissions) {
        // An empty array counts as all granted.
        for (String permission : permissions) {
            // Stops at the first permission not granted.
            if (!checkCurPermissionStatus(permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean checkCurPermissionStatus(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the system would still show its request for one of the permissions; false once
     * the user has asked not to be asked again.
     */
    public boolean shouldShowRequestReason(Activity activity, String[] permissions) {
        // An empty array gives false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user why the permission is needed and offers the app's settings page, the only
     * place left to grant it.
     */
    public void showDeniedDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK lets the settings page start even when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .show();
    }
}
