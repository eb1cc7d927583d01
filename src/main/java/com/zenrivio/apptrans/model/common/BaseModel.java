package com.zenrivio.apptrans.model.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrivio.apptrans.db.IOperaDb;
import com.zenrivio.apptrans.model.file.UploadInfo;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
        String method = requestData.getParameters().get("method");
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

    protected ResponseData json(Object object) {
        ResponseData responseData = new ResponseData();
        responseData.createJson(FastTransJson.toJson(object));
        return responseData;
    }

    protected ResponseData result(String msg) {
        ResultRespData resultRespData = new ResultRespData();
        resultRespData.setMsg(msg);
        return json(resultRespData);
    }

    protected ResponseData notFound() {
        ResponseData responseData = new ResponseData();
        BuildErrorMessage.notFound(responseData, new Gson());
        return responseData;
    }

    protected ResponseData badParameters() {
        ResponseData responseData = new ResponseData();
        BuildErrorMessage.parameters(responseData, new Gson());
        return responseData;
    }

    /**
     * The bytes as an answer of the type; 404 when there are none.
     */
    protected ResponseData bytes(byte[] data, String mimeType) {
        if (data == null) {
            return notFound();
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType(mimeType);
        responseData.setInputStream(new ByteArrayInputStream(data));
        return responseData;
    }

    /**
     * The body as type; null when there is none or it is malformed.
     */
    protected <T> T parse(String json, Class<T> type) {
        try {
            return json == null ? null : FastTransJson.fromToJson(json, type);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * The body's JSON list of ids; null when it is malformed.
     */
    protected List<String> ids(RequestData requestData) {
        try {
            return FastTransJson.fromToListJson(requestData.getJson(), String.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * One page; the answer's start is where the next page begins, -1 after the last.
     */
    protected <T> ResponseData listPage(List<T> rows, long start, long count) {
        ResponseListData<T> listData = new ResponseListData<>();
        listData.setDataList(rows);
        listData.setStart(rows.size() == count ? start + count : -1);
        return json(listData);
    }

    /**
     * Deletes the rows of the listed ids and answers the ids that were deleted.
     */
    protected ResponseData deleteEach(List<String> ids, IOperaDb<?> operaDb) {
        if (ids == null) {
            return badParameters();
        }
        List<String> deleted = new ArrayList<>();
        for (String id : ids) {
            if (operaDb.delete(id)) {
                deleted.add(id);
            }
        }
        return json(deleted);
    }

    /**
     * The erase answer naming the kind; 500 when erasing failed.
     */
    protected ResponseData erased(boolean erased, String type) {
        ResponseData responseData = new ResponseData();
        if (!erased) {
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType(type);
        return json(eraseResponseData);
    }

    /**
     * The server has already saved the upload and hands its path over as "target": received gets
     * that path and the answer describes the file; 400 with the text missing when there is none.
     */
    protected ResponseData received(RequestData requestData, String missing, IConsumer<String> received) {
        String target = requestData.getParameters().get("target");
        if (TextUtils.isEmpty(target) || !new File(target).exists()) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.parameters(responseData, new Gson(), missing);
            return responseData;
        }
        File file = new File(target);
        received.accept(file.getAbsolutePath());
        return json(uploadInfo(file, requestData));
    }

    /**
     * Describes a file the server has saved from an upload.
     */
    protected UploadInfo uploadInfo(File file, RequestData requestData) {
        UploadInfo uploadInfo = new UploadInfo();
        uploadInfo.setFilename(file.getName());
        uploadInfo.setFolder(file.getParent());
        uploadInfo.setModifyTime(file.lastModified());
        uploadInfo.setPath(file.getAbsolutePath());
        uploadInfo.setSize(file.length());
        uploadInfo.setSessionId(requestData.getParameters().get("sessionId"));
        return uploadInfo;
    }
}
