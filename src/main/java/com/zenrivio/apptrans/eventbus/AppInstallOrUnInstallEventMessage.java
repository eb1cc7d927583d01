package com.zenrivio.apptrans.eventbus;

/**
 * install true installs the apk at var1 (with installApkRequestCode); false uninstalls the package named by var1.
 */
public class AppInstallOrUnInstallEventMessage {
    private boolean install;
    private String var1;
    private int installApkRequestCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public String getVar1() {
        return var1;
    }

    public void setVar1(String var1) {
        this.var1 = var1;
    }

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }
}
