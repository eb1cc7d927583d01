/*
 * A plain mutable bean describing one app in a listing: its identity, version, where to fetch it
 * and its icon. It has no logic; every field keeps Java's default, 0 or null, until its setter
 * runs, and no setter checks its input. The icon can travel as a link or inline as text, and
 * originData can hold a whole package description, so one instance may be large.
 */
package com.zenrivio.protocol;

/**
 * One installed app as listed to the peer.
 */
public class AppMetaData {
    /**
     * An int chosen by whoever fills the listing; this class neither assigns nor checks it.
     */
    private int id;
    private String packageName;
    private String name;
    private String versionName;
    private int versionCod;
    private String url;
    /**
     * Set apart from url; nothing here derives one from the other.
     */
    private String downloadUrl;
    private int flage;
    private String thumbnailUrl;
    /**
     * A long, so sizes beyond the int range fit.
     */
    private long size;
    /**
     * The whole PackageInfo as JSON.
     */
    private String originData;
    /**
     * The icon as Base64.
     */
    private String thumbnailData;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCod(int versionCod) {
        this.versionCod = versionCod;
    }

    public int getVersionCod() {
        return versionCod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setFlage(int flage) {
        this.flage = flage;
    }

    public int getFlage() {
        return flage;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }

    public String getOriginData() {
        return originData;
    }

    public void setThumbnailData(String thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public String getThumbnailData() {
        return thumbnailData;
    }
}
