/*
 * Turns a path into the FileMetaData the peer reads. The id and the url both come from the
 * absolute path, with the url URL-encoded. Folders get only the common fields. Files also get a
 * size, a download url and, for photos, songs and videos, a preview url whose kind
 * FileClassification picks from the MIME type.
 */
package com.zenrivio.apptrans.model.file;

import android.text.TextUtils;

import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;

/**
 * Describes one file or folder for the peer. Its id is its path; its urls are the path's url
 * with the query that the server answers: category=download to fetch it, filetype=... to preview
 * a photo, song or video.
 */
public class BuildFileMeta {

    /**
     * @param mime      the file's MIME type, null for a folder or an unknown type
     * @param dateAdded when the file came to the phone, in seconds
     * @return null when there is no such file
     */
    public FileMetaData getFileMetaData(String path, String mime, long dateAdded) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // The encoded path is the base of every url below, and a query is appended to it, e.g.
        // "<url>?category=download".
        String url = UrlUtil.urlEncode(file.getAbsolutePath());
        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setFileId(file.getAbsolutePath());
        fileMetaData.setFileName(file.getName());
        fileMetaData.setParentId(file.getParent());
        fileMetaData.setFolder(file.isDirectory());
        fileMetaData.setExist(true);
        fileMetaData.setMimeType(mime);
        fileMetaData.setCreateTime(dateAdded);
        fileMetaData.setUrl(url);
        if (!file.isDirectory()) {
            fileMetaData.setSize(file.length());
            fileMetaData.setDownloadUrl(url + "?category=download");
            // getFileTypeMedia answers "" rather than null for non-media types, and isEmpty treats
            // that as no preview.
            String media = FileClassification.getInstance().getFileTypeMedia(mime);
            if (!TextUtils.isEmpty(media)) {
                fileMetaData.setThumbnailUrl(url + "?filetype=" + media);
            }
        }
        return fileMetaData;
    }
}
