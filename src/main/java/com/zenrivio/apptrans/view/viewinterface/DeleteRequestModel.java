/*
 * A mutable pair of strings with plain accessors; both start null and nothing checks them.
 */
package com.zenrivio.apptrans.view.viewinterface;

/**
 * The item to delete: its id and its url (a path).
 */
public class DeleteRequestModel {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
