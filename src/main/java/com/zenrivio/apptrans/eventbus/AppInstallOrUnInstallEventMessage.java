/*
 * Event for one app install or uninstall request. The install flag picks the operation, and one
 * string field serves as either the APK path or the package name depending on that flag. A request
 * code goes along with the install.
 */
package com.zenrivio.apptrans.eventbus;

/**
 * install true installs the apk at pathOrPackageName (with installApkRequestCode); false uninstalls the package named by pathOrPackageName.
 */
public class AppInstallOrUnInstallEventMessage {
    private boolean install;
    private String pathOrPackageName;
    private int installApkRequestCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public String getPathOrPackageName() {
        return pathOrPackageName;
    }

    public void setPathOrPackageName(String pathOrPackageName) {
        this.pathOrPackageName = pathOrPackageName;
    }

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }
}
