/*
 * Runs FileModel's operations on the secondary SD card by overriding getRoot with the path that
 * DeviceStorage.getSdcardList stored in ServerConfig. Until a card has been found, request turns
 * every call away before any of FileModel's methods run.
 */
package com.zenrivio.apptrans.model.file.secondarysdcard;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.model.file.FileModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * The files of the secondary SD card: the same operations as on the phone's storage, with "/"
 * naming the card's root. Without a card every request is answered not found.
 */
public class SdcardFileModel extends FileModel {

    @Override
    public ResponseData request(RequestData requestData) {
        // Null and empty both mean no card. The check runs on every request, so a card found later
        // is used at once.
        if (TextUtils.isEmpty(getRoot())) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        return super.request(requestData);
    }

    @Override
    protected String getRoot() {
        return ServerConfig.getInstance().getSecondarySdcardPath();
    }
}
