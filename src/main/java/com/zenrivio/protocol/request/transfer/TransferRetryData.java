/*
 * Names a member or a group to retry, with the ip and deviceId used to reach the peer.
 */
package com.zenrivio.protocol.request.transfer;

/**
 * Retries one member, or every failed member of a group.
 */
public class TransferRetryData {
    private String ip;
    private String deviceId;
    private String memberId;
    /**
     * taskCategory is a free string; nothing here checks its value.
     */
    private String taskCategory;
    /**
     * groupId has a getter but no setter, so it gets its value only from deserialised input.
     */
    private String groupId;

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

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public String getGroupId() {
        return groupId;
    }
}
