/*
 * Mutable holder for an upload header's state: a count, an UploadType that is either uploading or
 * uploaded, and an allStart flag. The constructor sets all three, and each can be replaced later
 * through its setter.
 */
package com.zenrivio.apptrans.viewmodel.cloud;

public class CloudUploadTitleEntity {
    private int uploadCount;
    private UploadType uploadType;
    private boolean allStart;

    public CloudUploadTitleEntity(int uploadCount, UploadType uploadType, boolean allStart) {
        this.uploadCount = uploadCount;
        this.uploadType = uploadType;
        this.allStart = allStart;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public void setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
    }

    public boolean isAllStart() {
        return allStart;
    }

    public void setAllStart(boolean allStart) {
        this.allStart = allStart;
    }
}
