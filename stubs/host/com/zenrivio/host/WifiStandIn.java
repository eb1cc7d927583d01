// Stand-in for the phone's Wi-Fi connection: the phone is on Wi-Fi at this machine's own address.
package com.zenrivio.host;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class WifiStandIn {
    /**
     * Connects the phone to Wi-Fi: ConnectivityManager's active network is Wi-Fi and WifiManager's
     * connection has this machine's first non-loopback IPv4 address on an interface that is up, else
     * the loopback one.
     *
     * @return the phone's address
     */
    public static InetAddress install() throws SocketException {
        InetAddress address = InetAddress.getLoopbackAddress();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress candidate : Collections.list(networkInterface.getInetAddresses())) {
                if (candidate instanceof Inet4Address && !candidate.isLoopbackAddress() && address.isLoopbackAddress() && networkInterface.isUp()) {
                    address = candidate;
                }
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setInetAddress(address);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(connection);
        return address;
    }
}
