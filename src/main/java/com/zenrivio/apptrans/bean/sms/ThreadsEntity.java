/*
 * Holds a conversation's summary values as public fields, with its recipients and messages kept
 * private behind getters and setters.
 */
package com.zenrivio.apptrans.bean.sms;

import java.util.List;

/**
 * One conversation with its recipients' numbers and its messages.
 */
public class ThreadsEntity {
    public long id;
    public long date;
    public String threadsname;
    public int type;
    public String snippet;
    public int message_count;
    /**
     * recipients and messageList start null until set, so callers must check before iterating
     * them.
     */
    private List<String> recipients;
    private List<SmsEntity> messageList;

    /**
     * These setters write the same public fields that callers can also assign directly.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    public List<SmsEntity> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<SmsEntity> messageList) {
        this.messageList = messageList;
    }
}
