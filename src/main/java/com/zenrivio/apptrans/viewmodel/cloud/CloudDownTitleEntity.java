/*
 * Mutable holder for a download header's state: a count, a DownType that is either downing or
 * downed, and an allStart flag. The constructor sets all three, and each can be replaced later
 * through its setter.
 */
package com.zenrivio.apptrans.viewmodel.cloud;

public class CloudDownTitleEntity {
    private int downCount;
    private DownType downType;
    private boolean allStart;

    public CloudDownTitleEntity(int downCount, DownType downType, boolean allStart) {
        this.downCount = downCount;
        this.downType = downType;
        this.allStart = allStart;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public DownType getDownType() {
        return downType;
    }

    public void setDownType(DownType downType) {
        this.downType = downType;
    }

    public boolean isAllStart() {
        return allStart;
    }

    public void setAllStart(boolean allStart) {
        this.allStart = allStart;
    }
}
