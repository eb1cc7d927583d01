/*
 * Holds one app row and has no logic: every field keeps its Java default (null, 0 or false) until
 * a setter fills it, and readers get the values back through the getters.
 */
package com.zenrivio.apptrans.viewmodel.manager;

/**
 * One installed app as the app list shows it.
 */
public class AppMetaViewData {
    private String name;
    private String packageName;
    private String url;
    private String versionName;
    private long size;
    /**
     * Whether the row is selected; only setSelect changes it, so the owner of the list must keep
     * it in step with the screen.
     */
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
