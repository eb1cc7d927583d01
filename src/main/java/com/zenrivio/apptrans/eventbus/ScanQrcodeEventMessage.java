/*
 * Event carrying a QR scan result string and a flag marking a scan made for Bluetooth.
 */
package com.zenrivio.apptrans.eventbus;

public class ScanQrcodeEventMessage {
    private String result;
    private boolean bluetooth;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }
}
