/*
 * Describes one storage volume, with its sizes and the path where it is mounted.
 */
package com.zenrivio.protocol.response.device;

/**
 * One storage volume of the phone.
 */
public class StorageData {
    private String description;
    /**
     * storageKind is a free string; this class defines no allowed values.
     */
    private String storageKind;
    private String rootPath;
    /**
     * totalSize and available are longs with no unit fixed here. Used space is their difference:
     * 64000 - 16000 gives 48000.
     */
    private long totalSize;
    private long available;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStorageKind() {
        return storageKind;
    }

    public void setStorageKind(String storageKind) {
        this.storageKind = storageKind;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getAvailable() {
        return available;
    }

    public void setAvailable(long available) {
        this.available = available;
    }
}
