/*
 * Base of every presenter. The screen is set at construction and can be swapped or cleared, and
 * subclasses check view for null before use.
 */
package com.zenrivio.apptrans.presenter;

/**
 * Holds a presenter's screen; what arrives while it is detached is dropped.
 */
public abstract class BasePresenter<V> {
    protected V view;

    protected BasePresenter(V view) {
        this.view = view;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void dettachView() {
        view = null;
    }
}
