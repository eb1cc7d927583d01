/*
 * Names the group to cancel and, optionally, some of its members, plus two flags.
 */
package com.zenrivio.protocol.request.transfer;

import java.util.List;

/**
 * Cancels a whole group, or only the given members of it.
 */
public class TransferCancelData {
    private String groupId;
    /**
     * memberIds may be null or empty. This class does not itself decide whether that means the
     * whole group.
     */
    private List<String> memberIds;
    /**
     * deleteFile and send are both false until they are set.
     */
    private boolean deleteFile;
    private boolean send;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    public void setMemberIds(List<String> memberIds) {
        this.memberIds = memberIds;
    }

    public boolean isDeleteFile() {
        return deleteFile;
    }

    public void setDeleteFile(boolean deleteFile) {
        this.deleteFile = deleteFile;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
