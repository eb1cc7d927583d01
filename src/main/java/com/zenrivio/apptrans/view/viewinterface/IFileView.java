/*
 * The presenter hands over a listing through list and signals delete and transfer without data.
 */
package com.zenrivio.apptrans.view.viewinterface;

/**
 * A file browser screen: L is one folder's listing (A, the album type, is not shown).
 */
public interface IFileView<A, L> {
    void list(L items);

    void delete();

    void transfer();
}
