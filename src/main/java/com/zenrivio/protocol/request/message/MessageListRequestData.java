/*
 * Requests one page of threads; start and count arrive as Strings with getters only, and are null
 * if omitted.
 */
package com.zenrivio.protocol.request.message;

/**
 * Asks for one page of message threads.
 */
public class MessageListRequestData {
    private String start;
    private String count;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }
}
