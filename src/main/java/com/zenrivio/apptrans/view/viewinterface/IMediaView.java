/*
 * Adds album delivery to IFileView's listing, delete and transfer callbacks.
 */
package com.zenrivio.apptrans.view.viewinterface;

/**
 * A media list screen: A is the album list, L one page of items.
 */
public interface IMediaView<A, L> extends IFileView<A, L> {
    void albumList(A albums);
}
