/*
 * Handles the cloud-drive routes. The three auth routes store the sign-in code passed in; all
 * other methods go through branch to exportFile or play. exportFile builds an HttpRequestData and
 * a CloudDownloadProgressData that share one id. It answers the progress object in its waiting
 * state. The downloader's callbacks then keep updating that same object and handing it to
 * CloudTransferProgressChacheManager. play wraps the url in a FileMetaViewData and hands it to
 * WebPlayModel on the main thread.
 */
package com.zenrivio.apptrans.model.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cache.CloudTransferProgressChacheManager;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.play.WebPlayModel;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A cloud drive's files through the phone. The desktop names a file by its url (and fileName):
 * /cloudtranfer downloads it to the phone's download folder with progress, /cloudplay opens it on
 * the phone. The auth routes keep the sign-in code that the desktop hands over.
 */
public class CloudModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            // The three drives share one handler, and the route name itself is passed on as the
            // preference key.
            case Operation.auth2code:
            case Operation.pcloudauth2code:
            case Operation.boxauth2code:
                return authCode(method, requestData.getParameters().get("code"));
            default:
                // load (/cloudtranfer), play (/cloudplay)
                return branch(requestData);
        }
    }

    /**
     * Kept in the app's preferences under the route's name, one code per drive.
     */
    private ResponseData authCode(String method, String code) {
        // An empty code is refused before anything is written to the preferences.
        if (TextUtils.isEmpty(code)) {
            return badParameters();
        }
        SavePreference.save(MainApplication.getContext(), method, code);
        return result("OK");
    }

    /**
     * Answers the transfer (memberId, path) at once; its progress, to succeed or failed, goes to
     * CloudTransferProgressChacheManager.
     */
    @Override
    public ResponseData exportFile(RequestData requestData) {
        String url = requestData.getParameters().get("url");
        if (TextUtils.isEmpty(url)) {
            return badParameters();
        }
        // Without a fileName, the last segment of the url's path is used.
        String name = fileName(url, requestData.getParameters().get("fileName"));
        String folder = new CreateAlbum().createDownloader();
        HttpRequestData download = new HttpRequestData();
        // A fresh GUID per transfer; it becomes the progress memberId, so the desktop can match
        // progress to its transfer.
        download.setId(GenerateUniqueId.getGuid());
        download.setUrl(url);
        Map<String, String> params = new HashMap<>();
        // savePath joins the download folder and the name getUniqueFileName gives for that folder;
        // "filename" keeps the name as requested.
        params.put("savePath", FileUtil.comebine(folder, FileUtil.getUniqueFileName(folder, name)));
        params.put("filename", name);
        download.setParamsBody(params);

        CloudDownloadProgressData progress = new CloudDownloadProgressData();
        progress.setMemberId(download.getId());
        progress.setFileName(name);
        progress.setPath(params.get("savePath"));
        // Every transfer starts as a receive in the waiting state, before the downloader reports
        // anything.
        progress.setType(ProgressDataType.receive);
        progress.setTaskEnum(TaskEnum.waiting);
        // The answer is serialized now, while the progress is still waiting, before any callback
        // changes the same object.
        ResponseData responseData = json(progress);
        // One object per transfer, so the manager's buffer holds its latest state.
        new RxJavaUtil<HttpRequestData>().syncRun(download, d -> HttpDownloader.getInstance().download(d, data -> {
            // Each callback copies the downloader's sizes and state onto the one progress object
            // and pushes that object to the cache manager.
            progress.setContentLength(data.getContentLength());
            progress.setCurrentSize(data.getCurrentSize());
            progress.setdSize(data.getdSize());
            progress.setTaskEnum(data.getTaskEnum());
            CloudTransferProgressChacheManager.getInstance().onDownloadProgress(progress);
        }));
        return responseData;
    }

    /**
     * Opens the file (url, fileName, size) on the phone as the phone's own web files are opened.
     */
    @Override
    public ResponseData play(RequestData requestData) {
        Map<String, String> parameters = requestData.getParameters();
        String url = parameters.get("url");
        if (TextUtils.isEmpty(url)) {
            return badParameters();
        }
        FileMetaViewData data = new FileMetaViewData();
        data.setFileId(url);
        data.setName(fileName(url, parameters.get("fileName")));
        // -1: size unknown, the whole file is downloaded.
        data.setSize(TextUtils.isEmpty(parameters.get("size")) ? -1 : Long.parseLong(parameters.get("size")));
        // The top activity, when there is one, starts the player inside the current task.
        Activity top = MainApplication.getTopActivity();
        // Without a screen the player starts in a task of its own.
        Context context = top != null ? top : new ContextWrapper(MainApplication.getContext()) {
            @Override
            public void startActivity(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                super.startActivity(intent);
            }
        };
        // Posted to the main looper so playMedia runs on the UI thread; the request thread answers
        // OK without waiting for playback.
        new Handler(Looper.getMainLooper()).post(() -> new WebPlayModel().playMedia(url, context, null, 0,
                FileClassification.getInstance().getMimeTypeFromUrl(data.getName()), data, Collections.singletonList(data)));
        return result("OK");
    }

    private static String fileName(String url, String fileName) {
        // For example, a url whose path ends in /docs/report.pdf and that has no fileName gives
        // "report.pdf".
        return TextUtils.isEmpty(fileName) ? Uri.parse(url).getLastPathSegment() : fileName;
    }
}
