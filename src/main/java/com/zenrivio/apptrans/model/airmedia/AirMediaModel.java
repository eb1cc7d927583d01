package com.zenrivio.apptrans.model.airmedia;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.model.file.UploadInfo;
import com.zenrivio.apptrans.play.PlayModel;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;

/**
 * /mediaupload: a media file sent to the phone to be played there at once.
 */
public class AirMediaModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    /**
     * The server has already saved the upload and hands its path over as "target". The player
     * starts on the main thread, in a task of its own, since the request comes with no activity at
     * hand.
     */
    @Override
    public ResponseData importFile(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        String target = requestData.getParameters().get("target");
        if (TextUtils.isEmpty(target) || !new File(target).exists()) {
            BuildErrorMessage.parameters(responseData, new Gson(), "no media uploaded");
            return responseData;
        }
        File file = new File(target);
        Context context = new ContextWrapper(MainApplication.getContext()) {
            @Override
            public void startActivity(Intent intent) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                super.startActivity(intent);
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> new PlayModel().play(context, file.getAbsolutePath(), null));

        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setFilename(file.getName());
        uploadInfo.setFolder(file.getParent());
        uploadInfo.setModifyTime(file.lastModified());
        uploadInfo.setPath(file.getAbsolutePath());
        uploadInfo.setSize(file.length());
        uploadInfo.setSessionId(requestData.getParameters().get("sessionId"));
        responseData.createJson(FastTransJson.toJson(uploadInfo));
        return responseData;
    }
}
