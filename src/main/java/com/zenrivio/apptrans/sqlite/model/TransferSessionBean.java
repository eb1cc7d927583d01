/*
 * A plain bean that TransferSessionTb copies to and from the transfer_session table, with groupId
 * as the lookup key.
 */
package com.zenrivio.apptrans.sqlite.model;

/**
 * A row of the transfer session table: one group of files sent to or received from a device at time (ms).
 */
public class TransferSessionBean {
    /**
     * TransferHistoryBean rows carry this same groupId, one per file of the group.
     */
    private String groupId;
    private String deviceId;
    private long time;
    private String name;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
