/*
 * Describes how to reach one device. The same object is exchanged in JSON, kept for each online
 * device and embedded in TransferAsk, so any field added here travels wherever the object is
 * serialised.
 */
package com.zenrivio.protocol;

/**
 * How to reach a device: exchanged as JSON when two devices connect, and kept per online device.
 */
public class WifiConnectionData {
    /**
     * host:port of the device's HTTP server.
     */
    private String ip;
    private String deviceId;
    private String deviceName;
    /**
     * "iOS", "mac", "win" or the phone's platform.
     */
    private String platform;
    /**
     * socketIp is held apart from ip. Nothing here derives one from the other or keeps the two in
     * step.
     */
    private String socketIp;
    /**
     * An instruction to the peer, e.g. "denyConnection" or "closecheckView".
     */
    private String operation;
    /**
     * updateTime is 0 until it is set; nothing here refreshes it, so whoever stores the device
     * must update it.
     */
    private long updateTime;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public void setSocketIp(String socketIp) {
        this.socketIp = socketIp;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
