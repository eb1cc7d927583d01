/*
 * Both values are kept as strings with no parsing or checks, so callers convert them; both start
 * null.
 */
package com.zenrivio.apptrans.view.viewinterface;

/**
 * One page of a list: the offset of its first item and the number of items, as text.
 */
public class PageQueryRequestModel {
    private String start;
    private String count;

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
}
