/*
 * Wraps one page of any item type T together with the offset where the following page starts.
 */
package com.zenrivio.protocol;

import java.util.List;

/**
 * One page of a list; start is where the next page begins, -1 when there is none.
 */
public class ResponseListData<T> {
    private List<T> dataList;
    /**
     * start is 0, not -1, until setStart is called, so a page built without it looks as if more
     * data follows from the beginning.
     */
    private long start;

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
