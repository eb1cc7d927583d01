/*
 * Event that carries a single installPath string to its subscribers.
 */
package com.zenrivio.apptrans.eventbus;

public class AppFragmentEventMessage {
    private String installPath;

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }
}
