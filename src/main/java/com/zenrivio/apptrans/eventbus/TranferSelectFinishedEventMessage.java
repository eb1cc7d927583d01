/*
 * Event reusing TransferAsk's fields for a finished selection and adding a from string that can
 * only be set.
 */
package com.zenrivio.apptrans.eventbus;

import com.zenrivio.protocol.request.transfer.TransferAsk;

/**
 * The files picked for sending, as the transfer ask to the receiving device (deviceId). from names the
 * sending side.
 */
public class TranferSelectFinishedEventMessage extends TransferAsk {
    private String from;

    public void setFrom(String from) {
        this.from = from;
    }
}
