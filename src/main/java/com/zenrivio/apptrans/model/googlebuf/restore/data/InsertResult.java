/*
 * Holds one restore outcome as a tree, where a result may carry a list of child results, so a
 * calendar's result can nest its events' results. The fields are filled through setters, and subs
 * is the only one with a getter here.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.data;

import java.util.List;

/**
 * The outcome of restoring one item: key names it, value is "success" or "failed", subs hold its children's
 * outcomes (a calendar's events).
 */
public class InsertResult {
    private String key;
    private String value;
    private String exception;
    /**
     * Stays null until setSubs is called, and getSubs returns that null as is.
     */
    private List<InsertResult> subs;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public List<InsertResult> getSubs() {
        return subs;
    }

    public void setSubs(List<InsertResult> subs) {
        this.subs = subs;
    }
}
