/*
 * Has three setters and no getters. Each flag is false until it is set, and surpportSMS is spelt
 * as it stands.
 */
package com.zenrivio.protocol.response.message;

/**
 * Whether this phone can handle SMS and whether the app is the default SMS app.
 */
public class CheckDefaultSMSApp {
    private boolean surpportSMS;
    private boolean defaultSMSApp;
    private boolean needResetSMSApp;

    public void setSurpportSMS(boolean surpportSMS) {
        this.surpportSMS = surpportSMS;
    }

    public void setDefaultSMSApp(boolean defaultSMSApp) {
        this.defaultSMSApp = defaultSMSApp;
    }

    public void setNeedResetSMSApp(boolean needResetSMSApp) {
        this.needResetSMSApp = needResetSMSApp;
    }
}
