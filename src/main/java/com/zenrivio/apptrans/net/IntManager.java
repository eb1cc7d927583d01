/*
 * Keeps one shared AndroidInternetInfo with the active connection's type and, when there is one,
 * the phone's IPv4 address. updateWhenInternetOnchanged builds a fresh info from
 * ConnectivityManager, and only Wi-Fi gets an address, from WifiManager. getAndroidInternetInfo
 * builds that info lazily on first read. updateHotSport then edits the current info in place,
 * filling an address from a hosted hotspot interface when none was found, so it belongs after an
 * update.
 */
package com.zenrivio.apptrans.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.model.connection.AndroidInternetInfo;
import com.zenrivio.apptrans.model.connection.InternetType;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * The phone's network type and IP, read again on every network change.
 */
public class IntManager {
    private static final String TAG = IntManager.class.getName();
    /**
     * Interfaces that carry a hotspot or Wi-Fi Direct group the phone hosts.
     */
    private static final String[] HOTSPOT_INTERFACES = {"ap", "swlan", "softap", "wlan", "p2p"};
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile IntManager instance;
    /**
     * Replaced with a whole new object on each update; updateHotSport changes fields of the
     * current one instead.
     */
    private volatile AndroidInternetInfo androidInternetInfo;

    public static IntManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from building
        // two instances.
        if (instance == null) {
            synchronized (IntManager.class) {
                if (instance == null) {
                    instance = new IntManager();
                }
            }
        }
        return instance;
    }

    private IntManager() {
    }

    public AndroidInternetInfo getAndroidInternetInfo() {
        if (androidInternetInfo == null) {
            updateWhenInternetOnchanged();
        }
        return androidInternetInfo;
    }

    public void updateWhenInternetOnchanged() {
        // With no connected network, info is published with its type and ip left at
        // AndroidInternetInfo's defaults.
        AndroidInternetInfo info = new AndroidInternetInfo();
        Context context = MainApplication.getContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                info.internetType = InternetType.TYPE_WIFI;
                // Mobile and other networks leave ip unset, which is what lets updateHotSport add
                // a hotspot address later.
                info.ip = getWifiIp(context);
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                info.internetType = InternetType.TYPE_MOBILE;
            } else {
                info.internetType = InternetType.TYPE_OTHER;
            }
        }
        // Assigned only once filled in, so readers never see a half-built info.
        androidInternetInfo = info;
    }

    /**
     * When the phone has no Wi-Fi address but hosts a hotspot, peers reach it at its address on
     * that hotspot: the current info takes it, as a Wi-Fi one.
     */
    public void updateHotSport() {
        AndroidInternetInfo info = getAndroidInternetInfo();
        // An address already found by the Wi-Fi lookup always wins over a hotspot one.
        if (info.ip != null) {
            return;
        }
        String ip = getHotspotIp();
        if (ip != null) {
            info.ip = ip;
            info.internetType = InternetType.TYPE_WIFI;
        }
    }

    private String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // WifiManager reports 0 when the Wi-Fi link has no address yet.
        if (ip == 0) {
            return null;
        }
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    private String getHotspotIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || !isHotspotInterface(networkInterface.getName())) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Returns the first site-local IPv4 address (10/8, 172.16/12 or 192.168/16) on
                    // the first up interface that matches, in the order the system lists
                    // interfaces; IPv6 addresses are passed over.
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LogMessagerUtil.logERROR(TAG, "read hotspot ip ex:" + e.getMessage());
        }
        return null;
    }

    private boolean isHotspotInterface(String name) {
        // Locale.US keeps lowercasing the same whatever the device language is.
        String lower = name.toLowerCase(Locale.US);
        for (String prefix : HOTSPOT_INTERFACES) {
            // A prefix match, so "wlan0" or "ap0" counts; "wlan" also matches a plain Wi-Fi client
            // interface.
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
