/*
 * Event carrying a QR code string and whether the Bluetooth connect dialog should be shown.
 */
package com.zenrivio.apptrans.eventbus;

public class BluetoothConnection {
    private String qrCode;
    private boolean showConnectDialog;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public boolean isShowConnectDialog() {
        return showConnectDialog;
    }

    public void setShowConnectDialog(boolean showConnectDialog) {
        this.showConnectDialog = showConnectDialog;
    }
}
