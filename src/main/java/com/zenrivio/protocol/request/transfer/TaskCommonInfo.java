/*
 * Holds the peer's deviceId and the groupId. TransferAsk extends this class, so an ask carries
 * both fields without repeating them.
 */
package com.zenrivio.protocol.request.transfer;

/**
 * What every task of a transfer shares: the peer and the group.
 */
public class TaskCommonInfo {
    private String deviceId;
    private String groupId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
