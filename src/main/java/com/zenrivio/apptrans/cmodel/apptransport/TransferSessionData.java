/*
 * Extends the stored session bean with the peer device's platform, the total size of the session's
 * files and how many files it has, all filled in through setters.
 */
package com.zenrivio.apptrans.cmodel.apptransport;

import com.zenrivio.apptrans.sqlite.model.TransferSessionBean;

/**
 * A session as the transfer record lists it: the stored session with the device's platform and the size
 * and count of its files.
 */
public class TransferSessionData extends TransferSessionBean {
    private String platForm;
    /**
     * Total bytes of the session's files, kept as a long because a sum of file sizes can pass the
     * int range.
     */
    private long size;
    private int count;

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
