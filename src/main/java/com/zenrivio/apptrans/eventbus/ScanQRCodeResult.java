/*
 * Event carrying scanned QR data, fixed at construction.
 */
package com.zenrivio.apptrans.eventbus;

public class ScanQRCodeResult {
    private String data;

    public ScanQRCodeResult(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
