/*
 * Holds the data of one send with no checks: every field starts null, and each setter stores the
 * value it is given.
 */
package com.zenrivio.apptrans.view.transfer;

import java.util.List;

/**
 * Files picked to send to a phone: the group they go in, their type, their paths and the target
 * device.
 */
public class TransferSelectData {
    private String groupId;
    private String fileType;
    private List<String> transferList;
    private String deviceId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<String> getTransferList() {
        return transferList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setTransferList(List<String> transferList) {
        this.transferList = transferList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
