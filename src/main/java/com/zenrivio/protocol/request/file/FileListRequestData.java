/*
 * Requests one page of a folder's children. parentId selects the folder, and start and count
 * select the window.
 */
package com.zenrivio.protocol.request.file;

/**
 * Asks for one page of a folder's entries.
 */
public class FileListRequestData {
    private String parentId;
    /**
     * start and count are Strings, not numbers, so a handler must parse them and decide what a
     * missing or non-numeric value means.
     */
    private String start;
    private String count;
    /**
     * sessionId is carried along with the request; nothing here checks it.
     */
    private String sessionId;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
