/*
 * Event with no fields; subscribers react to its class alone.
 */
package com.zenrivio.apptrans.eventbus;

public class ReceiveConnectionRequest {
}
