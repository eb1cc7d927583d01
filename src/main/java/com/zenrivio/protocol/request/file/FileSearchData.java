/*
 * Requests one page of search results, selected by type, by keyword or by both.
 */
package com.zenrivio.protocol.request.file;

/**
 * Asks for files of a type or matching a keyword, page by page.
 */
public class FileSearchData {
    /**
     * As in FileListRequestData, start and count are Strings that the handler must parse. A value
     * like "abc" reaches it unchanged.
     */
    private String start;
    private String count;
    private String type;
    private String keyword;
    private String sessionId;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * keyword and sessionId have getters only, so they can be filled only from deserialised input.
     * Either may be null when the search goes by type alone.
     */
    public String getKeyword() {
        return keyword;
    }

    public String getSessionId() {
        return sessionId;
    }
}
