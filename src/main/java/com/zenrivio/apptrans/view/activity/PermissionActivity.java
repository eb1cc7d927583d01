/*
 * Sets no layout of its own and only hosts the system prompts. Every path ends in finish. A
 * waiting caller learns that the prompt is over from askingPermissions, a volatile flag readable
 * from any thread, or from MessagePermissionProcess's finish flag. No grant result is passed back,
 * so the caller must check the permission or role state itself.
 */
package com.zenrivio.apptrans.view.activity;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.zenrivio.apptrans.model.message.MessagePermissionProcess;
import com.zenrivio.apptrans.permission.AppPermission;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user on behalf of the servers, by the "permissionKind" extra: "permissions" requests
 * the runtime permissions of the "permissionRequire" extra (a JSON String[]), "setDefaultSMSApp"
 * asks to make this app the default SMS app and "resetDefaultSMSApp" to give that back. It
 * finishes once the user has answered.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = PermissionActivity.class.getName();
    /**
     * The request codes tell the two callbacks apart; onActivityResult acts only on
     * REQUEST_SMS_APP.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private static final int REQUEST_SMS_APP = 2;
    /**
     * Set by a caller that starts a "permissions" request and waits for it; cleared once the user
     * has answered.
     */
    public static volatile boolean askingPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String permissionKind = getIntent().getStringExtra("permissionKind");
        if ("permissions".equals(permissionKind)) {
            requestPermissions();
        } else if ("setDefaultSMSApp".equals(permissionKind)) {
            setDefaultSmsApp();
        } else if ("resetDefaultSMSApp".equals(permissionKind)) {
            resetDefaultSmsApp();
        } else {
            // An unknown or missing kind finishes at once without touching either flag.
            finish();
        }
    }

    private void requestPermissions() {
        // A missing extra parses to null, which leaves nothing to ask for.
        String[] required = new Gson().fromJson(getIntent().getStringExtra("permissionRequire"), String[].class);
        AppPermission appPermission = new AppPermission(this);
        List<String> missing = new ArrayList<>();
        if (required != null) {
            for (String permission : required) {
                // A permission is asked for only when checkCurPermissionStatus reports false, so
                // permissions already granted are not shown again.
                if (!appPermission.checkCurPermissionStatus(permission)) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            // Cleared here too, because no result callback follows when nothing is requested, and
            // a waiting caller would otherwise keep waiting.
            askingPermissions = false;
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared whatever the user chose; neither the request code nor the grant results are
        // read.
        askingPermissions = false;
        finish();
    }

    /**
     * The current default is kept first, so that reset can give the role back to it.
     */
    private void setDefaultSmsApp() {
        // Already the default: there is nothing to ask, but the finish flag is still set so the
        // waiting process moves on.
        if (MessagePermissionProcess.isDefaultSmsApp()) {
            smsAppFinished();
            return;
        }
        // getDefaultSmsPackage gives the current default's package, which can be null when no
        // default is set.
        MessagePermissionProcess.getInstance().setDefaultSmsApp(Telephony.Sms.getDefaultSmsPackage(this));
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the role is requested through RoleManager; earlier versions use
            // ACTION_CHANGE_DEFAULT naming this package.
            intent = getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        }
        startForSmsApp(intent);
    }

    /**
     * Before Android 10 the role goes straight back to the former default. From 10 on an app can
     * only request the role for itself, so the user picks the default in the settings.
     */
    private void resetDefaultSmsApp() {
        if (!MessagePermissionProcess.isDefaultSmsApp()) {
            smsAppFinished();
            return;
        }
        String formerDefault = MessagePermissionProcess.getInstance().getDefaultSmsApp();
        Intent intent;
        // An empty former default also goes to the settings screen, since there is no package to
        // hand the role back to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || TextUtils.isEmpty(formerDefault)) {
            intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, formerDefault);
        }
        startForSmsApp(intent);
    }

    private void startForSmsApp(Intent intent) {
        try {
            startActivityForResult(intent, REQUEST_SMS_APP);
        } catch (ActivityNotFoundException e) {
            // No activity handles the intent: the error is logged, and the flow still ends so the
            // caller is not left waiting.
            LogMessagerUtil.logERROR(TAG, "open default sms app setting ex:" + e.getMessage());
            smsAppFinished();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored, so a refused change ends the same way as a granted one.
        if (requestCode == REQUEST_SMS_APP) {
            smsAppFinished();
        }
    }

    /**
     * MessagePermissionProcess ignores further set/reset requests until it is told this one is
     * over.
     */
    private void smsAppFinished() {
        // Every exit of the set and reset paths comes through here.
        MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
        finish();
    }
}
