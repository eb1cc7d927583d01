/*
 * Event reporting how many selected files were skipped.
 */
package com.zenrivio.apptrans.eventbus;

/**
 * count is the number of selected files that no longer exist.
 */
public class TransferSkip {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
