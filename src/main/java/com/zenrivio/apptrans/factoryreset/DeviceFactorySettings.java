/*
 * A process-wide singleton that either wipes the device or first asks for device-admin rights.
 * getInstance must be called with the current activity before onActivate. onActivate uses that
 * activity for the system service, the preference and the admin request.
 */
package com.zenrivio.apptrans.factoryreset;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.broadcast.AdminReceiver;
import com.zenrivio.apptrans.util.SavePreference;

/**
 * Resets the phone to its factory settings through device admin (AdminReceiver).
 */
public class DeviceFactorySettings {
    private static volatile DeviceFactorySettings instance;
    private Activity activity;

    public static DeviceFactorySettings getInstance(Activity activity) {
        if (instance == null) {
            synchronized (DeviceFactorySettings.class) {
                if (instance == null) {
                    instance = new DeviceFactorySettings();
                }
            }
        }
        // The activity is replaced on every getInstance call, so the singleton uses the latest
        // caller's activity and holds it until the next call.
        instance.activity = activity;
        return instance;
    }

    private DeviceFactorySettings() {
    }

    /**
     * With admin rights the phone is wiped. Without them the user is asked to grant them, and the
     * "wipe" preference makes AdminReceiver come back here once they are.
     */
    public void onActivate() {
        DevicePolicyManager manager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(activity, AdminReceiver.class);
        if (manager.isAdminActive(admin)) {
            // The flag is cleared first so that AdminReceiver does not act on this request again
            // later.
            SavePreference.save(activity, "wipe", false);
            // Flags 0 wipes the user data without any of the optional extra-wipe flags.
            manager.wipeData(0);
        } else {
            SavePreference.save(activity, "wipe", true);
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
            activity.startActivity(intent);
        }
    }
}
