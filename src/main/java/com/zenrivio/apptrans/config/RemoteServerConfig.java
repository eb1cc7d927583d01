/*
 * Singleton holding the state of the current remote peer connection: its host, connect code,
 * device id, platform, group id and trust record. Two inputs feed it.
 * updateRemoteWifiConncetionData applies connect and disconnect notices, and
 * setRemoteWifiConnectionData stores the peer's WiFi data and takes the host from it. Getters such
 * as getDeviceId and getPlatForm prefer the stored WiFi data and write it back into their fields,
 * falling back to values set by notices. A disconnect notice resets the WiFi data, host, code, ids
 * and platform, but keeps the trust record and the last device name.
 */
package com.zenrivio.apptrans.config;

import android.text.TextUtils;

import com.zenrivio.apptrans.model.connection.TrustDevice;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

/**
 * 远程连接的服务的配置类
 */
public class RemoteServerConfig {
    private static volatile RemoteServerConfig instance;
    private boolean connectState;
    private String connectCode;
    private String host;
    private WifiConnectionData remoteWifiConnectionData;
    private String deviceId;
    private String platform;
    private String groupId;
    private String deviceName;
    /**
     * Starts as an empty TrustDevice, so getTrustDevice returns non-null unless setTrustDevice is
     * given null.
     */
    private TrustDevice trustDevice = new TrustDevice();

    public static RemoteServerConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteServerConfig.class) {
                if (instance == null) {
                    instance = new RemoteServerConfig();
                }
            }
        }
        return instance;
    }

    private RemoteServerConfig() {

    }

    public String getPlatform() {
        return platform;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public String getConnectCode() {
        return connectCode;
    }

    /**
     * Prefers the socket address from the WiFi data. Otherwise it rewrites the HTTP port 9918 in
     * host to the socket port 9999, so x:9918 gives x:9999. A host without 9918 is returned
     * unchanged.
     */
    public String getWebScoketHost() {
        String ip = remoteWifiConnectionData != null ? remoteWifiConnectionData.getSocketIp()
                : null;
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        if (host != null) {
            return host.replace("9918", "9999");
        }
        return null;
    }

    public String getHost() {
        return host;
    }

    /**
     * An empty host is ignored and the previous value is kept. A host without a colon gets
     * ServerConfig's port appended, so h becomes h:9918. The log line prints the argument, not the
     * stored host.
     */
    private void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (host.contains(":")) {
                this.host = host;
            } else {
                this.host =  host + ":" + ServerConfig.getInstance().getPort();
            }
        }
        LogMessagerUtil.info(getClass(), "setHost当前IP切换到："+host);
    }

    /**
     * Unlike getPlatform, this refreshes platform from the WiFi data when present and keeps the
     * new value in the field.
     */
    public String getPlatForm() {
        if (remoteWifiConnectionData != null) {
            platform = remoteWifiConnectionData.getPlatform();
        }
        return platform;
    }

    public void updateRemoteWifiConncetionData(NotifyConnectData notifyConnectData) {
        if (notifyConnectData == null) {
            return;
        }
        connectState = notifyConnectData.isConnect();
        // On connect, deviceId and platform are filled from the code only while they are empty.
        // connectCode is replaced every time, and each connect generates a new group id.
        if (connectState) {
            setHost(notifyConnectData.getRemoteIp());
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = notifyConnectData.getCode();
            }
            if (TextUtils.isEmpty(platform)) {
                platform = notifyConnectData.getCode();
            }
            connectCode = notifyConnectData.getCode();
            groupId = GenerateUniqueId.getGuid();
        } else {
            // A disconnect resets the string fields to empty strings rather than null; only the
            // WiFi data becomes null.
            remoteWifiConnectionData = null;
            host = "";
            connectCode = "";
            deviceId = "";
            platform = "";
            groupId = "";
        }
    }

    public void setRemoteWifiConnectionData(WifiConnectionData wifiConnectionData) {

        // If the same non-empty device id arrives again while host equals the one fixed host
        // literal, that host is written into the stored data and the new data is dropped. This
        // keeps the current connection.
        if (remoteWifiConnectionData != null && wifiConnectionData != null) {
            String deviceId = remoteWifiConnectionData.getDeviceId();
            if (!TextUtils.isEmpty(deviceId) && deviceId.equals(wifiConnectionData.getDeviceId())) {
                if ("192.168.49.1:9918".equals(host)) {
                    remoteWifiConnectionData.setIp(host);
                    return;
                }
            }
        }
        remoteWifiConnectionData = wifiConnectionData;
        // Otherwise host becomes the data's IP, or null for null data, without the port handling
        // that setHost applies.
        host = remoteWifiConnectionData == null ?  null : remoteWifiConnectionData.getIp();
        LogMessagerUtil.info(getClass(), "setRemoteWifiConnectionData当前IP切换到："+host);
    }

    /**
     * Uses the platform when the WiFi data has no device id. Without WiFi data, it returns the
     * value set by a connect notice, or an empty string after a disconnect.
     */
    public String getDeviceId() {
        if (remoteWifiConnectionData != null) {
            deviceId = remoteWifiConnectionData.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = remoteWifiConnectionData.getPlatform();
            }
        }
        return deviceId;
    }

    public String getDeviceName() {
        if (TextUtils.isEmpty(connectCode)) {
            return "";
        }
        // Known codes map to fixed client or browser names. Any other code uses the peer's WiFi
        // device name, cut to 20 characters plus an ellipsis when longer.
        switch (connectCode) {
            case "800":
            case "801":
                deviceName = "Windows Client";
                break;
            case "600":
            case "601":
                deviceName = "Mac Client";
                break;
            case "201":
                deviceName = "chrome";
                break;
            case "202":
                deviceName = "safri";
                break;
            case "203":
                deviceName = "firefox";
                break;
            case "204":
                deviceName = "IE";
                break;
            case "205":
                deviceName = "edge";
                break;
            case "206":
                deviceName = "opera";
                break;
            case "207":
                deviceName = "browser";
                break;
            default:
                // Without WiFi data, the name left from a previous call is returned, which starts
                // as null.
                if (remoteWifiConnectionData != null) {
                    deviceName = remoteWifiConnectionData.getDeviceName();
                    if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 20) {
                        deviceName = deviceName.substring(0, 20) + "...";
                    }
                }
        }
        return deviceName;
    }

    public TrustDevice getTrustDevice() {
        return trustDevice;
    }

    public void setTrustDevice(TrustDevice trustDevice) {
        this.trustDevice = trustDevice;
    }
}
