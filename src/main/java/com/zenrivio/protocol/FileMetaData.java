/*
 * A plain mutable bean for one entry of a file listing, used for both files and folders. Fields
 * start at Java's defaults, false, 0 or null, and no setter checks its input. The flags and the
 * size are therefore only as consistent as the code that fills them.
 */
package com.zenrivio.protocol;

/**
 * One file or folder as listed to the peer.
 */
public class FileMetaData {
    private String fileId;
    private String fileName;
    private String url;
    private String mimeType;
    private long createTime;
    /**
     * exist and folder are independent flags; for example, an entry can be a folder marked as not
     * existing, and this class allows it.
     */
    private boolean exist;
    private boolean folder;
    /**
     * A long, so files beyond the int range keep their exact size.
     */
    private long size;
    private String parentId;
    private String thumbnailUrl;
    private String downloadUrl;
    private String packageName;
    private String version;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isExist() {
        return exist;
    }

    /**
     * Stored as given; nothing here ties it to size or the urls.
     */
    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
