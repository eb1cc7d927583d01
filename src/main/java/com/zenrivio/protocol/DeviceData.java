/*
 * A plain mutable bean for a remembered device. Every field is text, starts null and is stored as
 * given.
 */
package com.zenrivio.protocol;

/**
 * A device this phone has been connected to, as kept in the transfer record.
 */
public class DeviceData {
    private String deviceId;
    private String deviceName;
    private String platform;
    /**
     * Epoch milliseconds as text.
     */
    private String modifytime;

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

    public String getModifytime() {
        return modifytime;
    }

    /**
     * Stored as given; nothing checks that the text is a number.
     */
    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }
}
