/*
 * Handles a notice that a file is now at a local path. When the "target" file exists, it posts a
 * finished transfer record for the UI, runs SyncFile on the file and asks the media scanner to
 * index it. If an "install" header is present, it also queues the file in the saved app list and
 * may request an install. notifyUI builds its record from the UploadInfo that putData fills.
 * addToAppList is static, so other code can queue an APK without a request.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.model.file.SyncFile;
import com.zenrivio.apptrans.model.file.UploadInfo;
import com.zenrivio.apptrans.sqlite.model.AppHistoryBean;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;
import java.util.List;

public class RestoreFile {

    public String putData(RequestData requestData) {
        // The "target" parameter is a path on this device. If no file is there, every side effect
        // below is skipped and only the reply changes, to "save error".
        String target = requestData.getParameters().get("target");
        File file = new File(target);
        boolean exists = file.exists();
        if (exists) {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setFilename(file.getName());
            uploadInfo.setFolder(file.getParentFile().getAbsolutePath());
            uploadInfo.setModifyTime(file.lastModified());
            uploadInfo.setPath(file.getAbsolutePath());
            uploadInfo.setSize(file.length());
            // The session id is the current time in milliseconds as a string, so two files handled
            // in the same millisecond get the same id.
            uploadInfo.setSessionId("" + System.currentTimeMillis());
            notifyUI(requestData.getProgressData(), uploadInfo);

            SyncFile syncFile = new SyncFile();
            syncFile.syncToDevice(file.getAbsolutePath());

            //更新媒体文件数据库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            MainApplication.getContext().sendBroadcast(intent);
            LogMessagerUtil.debug(this.getClass(), "刷新文件数据库：" + file.getAbsolutePath());
            // Queuing in the app list depends only on the header being present.
            // Boolean.parseBoolean is true only for "true" in any case, so a value such as "yes"
            // or "1" lists the APK without starting an install.
            if (requestData.getHeaders().containsKey("install")) {
                String installFlag = requestData.getHeaders().get("install");
                if (Boolean.parseBoolean(installFlag)) {
                    //安装app
                    AppInstallOrUnInstallEventMessage appInstallOrUnInstallEventMessage = new AppInstallOrUnInstallEventMessage();
                    appInstallOrUnInstallEventMessage.setInstall(true);
                    appInstallOrUnInstallEventMessage.setPathOrPackageName(file.getAbsolutePath());
                    appInstallOrUnInstallEventMessage.setInstallApkRequestCode(ServerConfig.getInstance().getInstallApkRandomCode());
                    EventBusSendMsg.post(appInstallOrUnInstallEventMessage);
                }

                addToAppList(file.getAbsolutePath());
            }
        }
        // A reply is returned in both cases, for example {"file":"/sdcard/a.apk","message":"save
        // ok"} for an existing file.
        return "{\"file\":\"" + file.getAbsolutePath() + "\",\"message\":\"save " + (exists ? "ok" : "error") + "\"}";
    }

    /**
     * Adds the APK to the Apps tab's list (the "app_list" preference), where it waits to be
     * installed.
     */
    public static void addToAppList(String path) {
        List<AppHistoryBean> list = SavePreference.getDataList(MainApplication.getContext(), "app_list", AppHistoryBean.class);
        File file = new File(path);

        AppHistoryBean appHistoryBean = new AppHistoryBean();
        appHistoryBean.setPath(file.getAbsolutePath());
        appHistoryBean.setName(file.getName());
        appHistoryBean.setSize(file.length());
        appHistoryBean.setCreateTime(System.currentTimeMillis());

        // getPackageArchiveInfo parses the file as a package. When it returns null, for a file it
        // cannot read as an APK, the entry is saved without a package name.
        PackageInfo packageArchiveInfo = MainApplication.getContext().getPackageManager().getPackageArchiveInfo(appHistoryBean.getPath(), PackageManager.GET_ACTIVITIES);
        if (packageArchiveInfo != null) {
            appHistoryBean.setPackageName(packageArchiveInfo.packageName);
        }
        // The entry is appended without checking for one with the same path, so receiving the same
        // APK twice gives two entries. The whole list is then written back.
        list.add(appHistoryBean);
        SavePreference.saveDataList(MainApplication.getContext(), "app_list", list);
    }

    /**
     * Rebuilds a path with one leading dot removed from each segment and a "/" before every
     * segment; for example "a/.b/..c" becomes "/a/b/.c".
     */
    private String removeHideFolder(String folder) {
        String[] folderList = folder.split("/");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < folderList.length; i++) {
            if (folderList[i].startsWith(".")) {
                folderList[i] = folderList[i].substring(1);
            }
            stringBuilder.append("/");
            stringBuilder.append(folderList[i]);
        }

        return stringBuilder.toString();

    }

    /**
     * If no record is passed in, a new one marked as from "client" is made. With no path set, the
     * path comes from FileUtil.comebine on folder and file name. A size of zero or less makes it
     * read the length of the file at that path.
     */
    private void notifyUI(ProgressData progressData, UploadInfo uploadInfo) {
        if (progressData == null) {
            progressData = new ProgressData();
            progressData.setFrom("client");
        }
        // The state is set to running and then to succeed before posting, so the cache only ever
        // receives the finished state.
        progressData.setType(ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setFileName(uploadInfo.getFilename());
        if (!TextUtils.isEmpty(uploadInfo.getPath())) {
            progressData.setPath(uploadInfo.getPath());
        } else {
            progressData.setPath(FileUtil.comebine(uploadInfo.getFolder(), uploadInfo.getFilename()));
        }

        if (uploadInfo.getSize() > 0) {
            progressData.setContentLength(uploadInfo.getSize());
        } else {
            progressData.setContentLength(new File(progressData.getPath()).length());
        }
        progressData.setTaskEnum(TaskEnum.succeed);
        TransferProgressCacheManager.getInstance().post(progressData);
    }


}
