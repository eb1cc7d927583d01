/*
 * Bean holding one paging offset, read and set through its accessors.
 */
package com.zenrivio.apptrans.model.file;

/**
 * start is the next page's offset, -1 after the last page.
 */
public class FilePageQuery {
    private long start;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
