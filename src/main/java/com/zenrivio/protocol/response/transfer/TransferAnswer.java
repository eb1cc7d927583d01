/*
 * groupId ties the answer to the group of an ask. allow is false unless setAllow(true) is called,
 * so an answer built without it refuses.
 */
package com.zenrivio.protocol.response.transfer;

/**
 * The receiving device's answer to a transfer ask.
 */
public class TransferAnswer {
    private String groupId;
    private boolean allow;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}
