/*
 * A plain holder that the media models fill through setters and the callers read back. Both fields
 * start at zero, so a result that was never filled reads as empty.
 */
package com.zenrivio.apptrans.cmodel.common;

/**
 * How many files of a kind there are and their total size in bytes.
 */
public class StatisticalResult {
    private long count;
    private long size;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
