/*
 * show is the only abstract method, so a lambda can implement it.
 */
package com.zenrivio.apptrans.view.viewinterface;

/**
 * A screen that shows one result of its presenter.
 */
public interface IView<T> {
    void show(T data);
}
