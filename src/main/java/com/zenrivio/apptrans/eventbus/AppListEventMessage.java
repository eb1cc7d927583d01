/*
 * Event carrying a single installPath string, shaped like AppFragmentEventMessage.
 */
package com.zenrivio.apptrans.eventbus;

public class AppListEventMessage {
    private String installPath;

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }
}
