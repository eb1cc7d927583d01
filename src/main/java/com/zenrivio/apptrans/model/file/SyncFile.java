/*
 * Keeps local databases in line with a file path. syncToDevice builds a media scanner client for
 * the file, and the two-argument overload then deletes the matching row from the table chosen by
 * the path's type. The database helpers are created lazily, one per type, and reused across calls
 * on the same instance.
 */
package com.zenrivio.apptrans.model.file;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.db.AudioOperaDb;
import com.zenrivio.apptrans.db.FileOperaDb;
import com.zenrivio.apptrans.db.ISqliteDbDel;
import com.zenrivio.apptrans.db.OriginPhotoOperaDb;
import com.zenrivio.apptrans.db.VideoOperaDb;
import com.zenrivio.apptrans.model.media.IMBMediaScannerConnectionClient;

import java.io.File;

/**
 * 文件同步到准系统.
 */
public class SyncFile {
    private ISqliteDbDel delImage;
    private ISqliteDbDel delAudio;
    private ISqliteDbDel delVideo;
    private ISqliteDbDel delFiles;
    /**
     * The client is created with an empty completion callback, and no reference to it is kept.
     */
    public void syncToDevice(String path) {
        Context context = MainApplication.getContext();
        File file = new File(path);
        IMBMediaScannerConnectionClient connection =
                new IMBMediaScannerConnectionClient(context, file, null) {
                    @Override
                    public void onScanFileCompleted(String scannedPath, Uri uri) {

                    }
                };
    }

    /**
     * A null or empty path returns without doing anything. Otherwise the scan step always runs
     * before the delete.
     */
    public void syncToDevice(String path,boolean deleted) {
        if(TextUtils.isEmpty(path)) {
            return ;
        }
        syncToDevice(path);
        //删除记录
        delDb(path);
    }

    private void delDb(String path) {
        FileClassification fileClassification = FileClassification.getInstance();
        // Image, audio and video each have their own table. Every other type, including an
        // unrecognized one, goes to the general file table.
        String type = fileClassification.getFileTypeFromUrl(path);
        // 转义单引号, 防止路径破坏SQL条件
        String escapedPath = path.replace("'", "''");
        if (SearchKind.image.equals(type)) {
            if(delImage == null) {
                delImage = new OriginPhotoOperaDb();
            }
            // Example: the path a/it's.jpg becomes the condition _data='a/it''s.jpg'.
            delImage.deleteMultipleConditions("_data='"+ escapedPath+"'");
        }else  if (SearchKind.audio.equals(type)) {
            if(delAudio == null) {
                delAudio = new AudioOperaDb();
            }
            delAudio.deleteMultipleConditions("_data='"+ escapedPath+"'");
        }else  if (SearchKind.video.equals(type)) {
            if(delVideo == null) {
                delVideo = new VideoOperaDb();
            }
            delVideo.deleteMultipleConditions("_data='"+ escapedPath+"'");
        }
        else  {
            if(delFiles == null) {
                delFiles = new FileOperaDb();
            }
            delFiles.deleteMultipleConditions("_data='"+ escapedPath+"'");
        }
    }
}
