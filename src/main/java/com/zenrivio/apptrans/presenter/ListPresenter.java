/*
 * Result delivery shared by list presenters: whatever the model lists goes to show, deletes go to
 * deleted, and both are dropped when no view is attached.
 */
package com.zenrivio.apptrans.presenter;

import com.zenrivio.apptrans.view.viewinterface.IFileView;

/**
 * Joins a list screen to its model: what the model lists goes to view.list, a delete to
 * view.delete.
 */
public abstract class ListPresenter<V extends IFileView> extends BasePresenter<V> {

    protected ListPresenter(V view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    protected void show(Object items) {
        if (view != null) {
            view.list(items);
        }
    }

    protected void deleted() {
        if (view != null) {
            view.delete();
        }
    }
}
