/*
 * Serves the file browser straight from the file system. getFileList turns one folder's children
 * into metadata, and list runs it through RxJavaUtil and cuts out the requested page. delete
 * removes a path and then syncs the media store. transfer uploads through TransferPaths as type
 * other, into one fixed album id. The cancel flag is shared by transfer and cancelTransfer.
 */
package com.zenrivio.apptrans.cmodel.file;

import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.apptrans.cmodel.common.ICFileModel;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.cmodel.common.TransferPaths;
import com.zenrivio.apptrans.model.file.BuildFileMeta;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.model.file.SyncFile;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The phone's files for the file browser: a folder page by page, delete, and sending files to the
 * receiving device's files folder (/fileupload).
 */
public class CFileModel implements ICFileModel<List<FileMetaData>> {
    /**
     * Set by cancelTransfer; TransferPaths reads it through the supplier before each file.
     */
    private boolean cancel;

    /**
     * The page (start, count) of the folder parentId ("/" or none: the storage root); the
     * consumer gets it on the main thread.
     */
    @Override
    public void list(FileListRequestData requestData, IConsumer<List<FileMetaData>> onProgress) {
        new RxJavaUtil<List<FileMetaData>>().syncRun(requestData, request -> {
            List<FileMetaData> files = getFileList(request.getParentId());
            // Start and count are parsed as decimal strings, so a value that is not a number
            // throws NumberFormatException. Both ends are clamped to the list size: with 12 files,
            // start 10 and count 5 give end min(15, 12) = 12, so the page holds two files, and a
            // start of 20 gives an empty page.
            int start = Math.min(Integer.parseInt(request.getStart()), files.size());
            int end = Math.min(start + Integer.parseInt(request.getCount()), files.size());
            // Copied out of subList, so the page returned is not a view onto the whole folder
            // list.
            return new ArrayList<>(files.subList(start, end));
        }, onProgress);
    }

    /**
     * The id is the file's path; the media store follows.
     */
    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        String path = deleteRequestModel.getId();
        // The media store is synced only when the delete reports success.
        if (FileUtil.delete(path)) {
            new SyncFile().syncToDevice(path, true);
        }
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgress) {
        new TransferPaths().send(taskCommonInfo, transferEntities, "/fileupload", "other",
                path -> "apptransfer_files_albumId", () -> cancel, onProgress);
    }

    @Override
    public void cancelTransfer() {
        cancel = true;
    }

    @Override
    public InputStream thumbnail(String path) {
        return null;
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {
    }

    @Override
    public List<FileMetaData> getFileList(String path) {
        // A null or empty path, or one that FileUtil takes as the root, lists the external storage
        // directory.
        File folder = TextUtils.isEmpty(path) || FileUtil.isRootDirectory(path)
                ? Environment.getExternalStorageDirectory() : new File(path);
        List<FileMetaData> files = new ArrayList<>();
        // listFiles returns null when the path is not a folder or cannot be read, and that case
        // gives an empty list.
        File[] children = folder.listFiles();
        if (children == null) {
            return files;
        }
        BuildFileMeta buildFileMeta = new BuildFileMeta();
        for (File child : children) {
            // Folders get no mime type; a file gets one looked up from its name.
            String mime = child.isFile() ? FileClassification.getInstance().getMimeTypeFromUrl(child.getName()) : null;
            // lastModified is in milliseconds, so the division passes whole seconds; for example,
            // 5500 becomes 5.
            FileMetaData fileMetaData = buildFileMeta.getFileMetaData(child.getAbsolutePath(), mime, child.lastModified() / 1000);
            // A child for which BuildFileMeta returns null is left out of the list.
            if (fileMetaData != null) {
                files.add(fileMetaData);
            }
        }
        return files;
    }
}
