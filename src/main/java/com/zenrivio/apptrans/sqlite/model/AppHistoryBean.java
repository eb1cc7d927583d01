/*
 * A plain bean with getters and setters and no logic; appType is the only field given a starting
 * value, WAIT_INSTALL.
 */
package com.zenrivio.apptrans.sqlite.model;

/**
 * A received apk in the app page's install list (kept as JSON under the preference "app_list"). A new entry
 * waits to be installed.
 */
public class AppHistoryBean {
    private String path;
    private String name;
    private long size;
    private long createTime;
    private String packageName;
    /**
     * A selection flag stored with the entry, independent of appType.
     */
    private boolean selected;
    /**
     * A count with no bounds checked here; setInstallCount stores any int.
     */
    private int installCount;
    /**
     * Every new bean starts at WAIT_INSTALL until setAppType moves it on.
     */
    private AppType appType = AppType.WAIT_INSTALL;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getInstallCount() {
        return installCount;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    /**
     * The install states an entry passes through: waiting, installing, installed, or failed.
     */
    public enum AppType {
        WAIT_INSTALL, INSTALLING, INSTALLED, FAILED_INSTALL
    }
}
