/*
 * A lazily created singleton that owns one Wi-Fi lock and one partial wake lock. acquireLock
 * creates them on first use and takes both; releaseLock frees whichever is held. Both methods are
 * synchronized, so the locks are created only once and taking and freeing never interleave.
 */
package com.zenrivio.apptrans.model.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.zenrivio.apptrans.MainApplication;

/**
 * Keeps Wi-Fi and the CPU awake while a peer is connected, so the servers stay reachable with
 * the screen off.
 */
public class KeepConnectionManager {
    private static final String TAG = KeepConnectionManager.class.getName();
    /**
     * volatile so the double-checked getInstance never sees a half-built instance.
     */
    private static volatile KeepConnectionManager instance;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    public static KeepConnectionManager getInstance() {
        if (instance == null) {
            synchronized (KeepConnectionManager.class) {
                if (instance == null) {
                    instance = new KeepConnectionManager();
                }
            }
        }
        return instance;
    }

    private KeepConnectionManager() {
    }

    public synchronized void acquireLock() {
        Context context = MainApplication.getContext();
        if (wifiLock == null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio at full performance instead of
            // letting it drop into power saving.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
            // Not reference-counted, so any number of acquireLock calls is undone by one
            // releaseLock.
            wifiLock.setReferenceCounted(false);
        }
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while still letting the screen turn off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            wakeLock.setReferenceCounted(false);
        }
        wifiLock.acquire();
        wakeLock.acquire();
    }

    public synchronized void releaseLock() {
        // The isHeld checks make releaseLock harmless before any acquireLock, or when it is called
        // twice.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
