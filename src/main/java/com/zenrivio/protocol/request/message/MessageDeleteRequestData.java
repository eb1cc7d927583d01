/*
 * Gathers the MMS, SMS and thread ids chosen for one delete request.
 */
package com.zenrivio.protocol.request.message;

import java.util.List;

/**
 * Ids of the MMS, SMS and threads to delete.
 */
public class MessageDeleteRequestData {
    /**
     * The three lists are independent and any of them may be null when the peer leaves it out. A
     * handler must null-check each list before iterating.
     */
    private List<String> mms_ids;
    private List<String> sms_ids;
    private List<String> threads_ids;

    public List<String> getMms_ids() {
        return mms_ids;
    }

    public void setMms_ids(List<String> mms_ids) {
        this.mms_ids = mms_ids;
    }

    public List<String> getSms_ids() {
        return sms_ids;
    }

    public void setSms_ids(List<String> sms_ids) {
        this.sms_ids = sms_ids;
    }

    public List<String> getThreads_ids() {
        return threads_ids;
    }

    public void setThreads_ids(List<String> threads_ids) {
        this.threads_ids = threads_ids;
    }
}
