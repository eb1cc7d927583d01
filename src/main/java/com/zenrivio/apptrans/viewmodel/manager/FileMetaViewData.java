/*
 * Holds one file browser row built on BaseSortViewData; besides its accessors it only supplies the
 * folder flag that the base type asks for through isFolder.
 */
package com.zenrivio.apptrans.viewmodel.manager;

import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;

/**
 * One file or folder in the file browser. fileId is its path, parentId its folder's path.
 */
public class FileMetaViewData extends BaseSortViewData {
    private String parentId;
    private String fileId;
    /**
     * Defaults to false, so a row counts as a file until setFolder(true) is called.
     */
    private boolean folder;
    private String thumbnailUrl;
    private boolean select;
    /**
     * Kept separately from folder; setting one flag never changes the other.
     */
    private boolean insertFolder;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Answers the base type's isFolder from the stored flag, not from the path.
     */
    @Override
    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isInsertFolder() {
        return insertFolder;
    }

    public void setInsertFolder(boolean insertFolder) {
        this.insertFolder = insertFolder;
    }
}
