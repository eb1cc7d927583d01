/*
 * Event carrying the answer to a transfer ask: the group it concerns and whether the transfer was
 * allowed.
 */
package com.zenrivio.apptrans.eventbus;

public class TransferAskDialogResult {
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
