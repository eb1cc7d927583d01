/*
 * Reads this phone's name, hardware, screen, battery and software details from the system on every
 * call, caching nothing. The constructor takes the application context from MainApplication, and
 * every getter then uses it.
 */
package com.zenrivio.apptrans.model.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zenrivio.apptrans.MainApplication;

/**
 * This phone's details, read from the system when asked.
 */
public class AndroidDeviceInfo {
    private static final String GOOGLE_SERVICES = "com.google.android.gms";
    private Context context;

    public AndroidDeviceInfo() {
        context = MainApplication.getContext();
    }

    /**
     * The name the user gave the phone, or its model when it has none.
     */
    public String getDeviceName() {
        String name = null;
        // The user-set device name setting exists from API 25 on; older phones fall back to the
        // model, as does an empty setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        return TextUtils.isEmpty(name) ? Build.MODEL : name;
    }

    public String getBaseBand() {
        return Build.getRadioVersion();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Width x height in pixels, e.g. "1080x2340".
     */
    public String getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Real metrics include the system bars, and width and height follow the current rotation.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * "google" when Google's services are on the phone, else "android".
     */
    public String getSubPlatform() {
        try {
            // getPackageInfo throws NameNotFoundException when the package isn't installed, which
            // is what selects "android".
            context.getPackageManager().getPackageInfo(GOOGLE_SERVICES, 0);
            return "google";
        } catch (PackageManager.NameNotFoundException e) {
            return "android";
        }
    }

    public String getSerialNumber() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    /**
     * Percent, 0-100; -1 while the system has not reported the battery yet.
     */
    public int getBatteryLevel() {
        // A null receiver registers nothing; the call only returns the last sticky battery
        // broadcast, so there is nothing to unregister.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The level is scaled to percent with integer division, e.g. level 45 of scale 50 gives
        // 90; scale defaults to 100 when the extra is missing.
        return level < 0 ? -1 : level * 100 / scale;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
