/*
 * A plain data holder for one ringtone, with a getter and setter per field and no logic. It
 * carries its identity (id), file facts (data, size, duration), tag text (displayName, artist,
 * album), two times, a downloadUrl and an exist flag.
 */
package com.zenrivio.apptrans.bean;

/**
 * A ringtone as RingtoneOperaDb lists it; data is the file path.
 */
public class RingtoneBean {
    /**
     * Starts false; this class never looks at the file itself, so the flag holds whatever its
     * filler set.
     */
    private boolean exist;
    private String album;
    /**
     * Both times are stored as given; no unit or time zone is applied here.
     */
    private long createTime;
    private long modifiedTime;
    /**
     * Set from outside only: unlike VideoBean, this class builds no url from data.
     */
    private String downloadUrl;
    private long id;
    private long duration;
    private String displayName;
    private String artist;
    private long size;
    private String data;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
