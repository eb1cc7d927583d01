/*
 * A mutable base for sortable rows: name, size and creation time are plain fields, and subclasses
 * may override isFolder.
 */
package com.zenrivio.apptrans.viewmodel.common;

/**
 * What FileSortUtil sorts rows by: name, size, creation time, and folders before files.
 */
public class BaseSortViewData {
    private String name;
    private long size;
    private long createTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Only file rows can be folders.
     */
    public boolean isFolder() {
        // Returns false here, so any row that does not override it sorts as a file.
        return false;
    }
}
