/*
 * Mutable public fields with no constructor; position is 0 until it is set.
 */
package com.zenrivio.apptrans.viewmodel;

/**
 * An adapter's event and the row position it concerns.
 */
public class SelectViewEvent {
    public SelectViewEventType type;
    public int position;
}
