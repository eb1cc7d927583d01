/*
 * Refreshes IntManager's view of the network, then reports through the consumer whether the phone
 * is on Wi-Fi, opening the Wi-Fi settings first when it is not.
 */
package com.zenrivio.apptrans.model.connection;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.zenrivio.apptrans.net.IntManager;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Peers reach the phone only over Wi-Fi (or its hotspot). Check answers whether it is on one;
 * when it is not, the Wi-Fi settings are opened so the user can join one.
 */
public class CheckWiFi {
    private Context context;

    public CheckWiFi(Context context) {
        this.context = context;
    }

    public void Check(IConsumer<Boolean> result) {
        // Both refreshes run before the info is read, so the answer reflects the network now
        // rather than the last change seen.
        IntManager.getInstance().updateWhenInternetOnchanged();
        IntManager.getInstance().updateHotSport();
        AndroidInternetInfo info = IntManager.getInstance().getAndroidInternetInfo();
        // Only TYPE_WIFI counts; mobile, other and none all give false.
        boolean onWifi = info.internetType == InternetType.TYPE_WIFI;
        if (!onWifi) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The stored context need not be an activity, so the settings screen is started in a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // The consumer is called synchronously, after the settings screen has been started.
        result.accept(onWifi);
    }
}
