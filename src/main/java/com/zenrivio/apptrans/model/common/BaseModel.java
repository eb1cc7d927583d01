package com.zenrivio.apptrans.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Gives a null-returning default for every optional IModel operation, so a subclass overrides only
 * the ones it supports.
 */
public abstract class BaseModel implements IModel {

    @Override
    public abstract ResponseData request(RequestData requestData);



    /**
     * Maps the "method" parameter to an operation. Unknown names return null, and a null name
     * throws NullPointerException. downloadFile and deleteFolder cannot be reached from here.
     */
    public ResponseData branch(RequestData requestData) {
        String method = (String) requestData.getParameters().get("method");
        ResponseData responseData = null;
        switch (method) {
            case "erase":
                responseData = erase(requestData);
                break;
            case "play":
                responseData = play(requestData);
                break;
            case "eigenvalue":
                responseData = eigenvalue(requestData);
                break;
            case "list":
                responseData = list(requestData);
                break;
            case "albumList":
                // albumList takes no request data, so the request is not passed on.
                responseData = albumList();
                break;
            case "load":
                // "load" and "upload" map to exportFile and importFile; the wire names differ from
                // the method names.
                responseData = exportFile(requestData);
                break;
            case "upload":
                responseData = importFile(requestData);
                break;
            case "pack":
                responseData = pack(requestData);
                break;
            case "preview":
                responseData = previewFile(requestData);
                break;
            case "preparepack":
                responseData = preparePack(requestData);
                break;
            case "createfolder":
                responseData = createFolder(requestData);
                break;
            case "delete":
                responseData = delete(requestData);
                break;
        }
        return responseData;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData albumList() {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> progress) {
        return null;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

}
