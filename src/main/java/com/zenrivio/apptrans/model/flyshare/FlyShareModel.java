/*
 * Keeps fly shares in preferences under "flyshare_" plus the share id, and serves them over HTTP.
 * saveFlyShare stores a file list first. skipToFlyShareActivity then sends the /shareindex link
 * out. The list and flyshareindex routes both read that stored list back by the request's id
 * parameter, and answer not found when it is empty. request picks the route from the method
 * parameter; sharemeapk needs no stored state and only asks ApkQuery about an app.
 */
package com.zenrivio.apptrans.model.flyshare;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.apk.ApkQuery;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A fly share: files picked on the phone, kept under an id, that anyone on the same network can
 * download from the phone's server. Its link (/shareindex?id=...) opens a page of download links;
 * /flysharelist gives the same files as JSON; /sharemeapk describes this app (or, given "url", the
 * installed app whose APK that url serves) so that it can be offered too.
 */
public class FlyShareModel extends BaseModel {
    /**
     * Prefix of every share's preference key, so share "a1" lives under "flyshare_a1";
     * saveFlyShare and getFlyShare must build the key the same way.
     */
    private static final String KEY = "flyshare_";

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "list":
                return list(requestData);
            case "sharemeapk":
                return sharemeapk(requestData);
            case "flyshareindex":
                return flyshareindex(requestData);
        }
        // Any other method, or one this switch does not name, gives null rather than an error
        // answer.
        return null;
    }

    public void saveFlyShare(String id, List<FileMetaData> list) {
        // Stores under KEY plus id, which is exactly what getFlyShare reads back from the
        // request's id parameter.
        SavePreference.saveDataList(MainApplication.getContext(), KEY + id, list);
    }

    /**
     * Hands the share's link to the apps that can send it on.
     */
    public void skipToFlyShareActivity(Activity activity, String id, List<FileMetaData> list) {
        // The link carries the ip and port that ServerConfig holds now, so it points at this
        // phone's server as currently reachable.
        String link = UrlUtil.getAddress(ServerConfig.getInstance().getIpWithPort(), "/shareindex?id=" + id, false);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        // A null chooser title leaves the title to the system.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public ResponseData list(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        List<FileMetaData> list = getFlyShare(requestData);
        // An empty stored list is answered as not found rather than as an empty JSON array.
        if (list.isEmpty()) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        responseData.createJson(FastTransJson.toJson(list));
        return responseData;
    }

    public ResponseData sharemeapk(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        String url = requestData.getParameters().get("url");
        ApkQuery apkQuery = new ApkQuery();
        // A null or empty url means this app itself; any other value asks for the installed app
        // whose APK that url serves.
        AppMetaData appMetaData = TextUtils.isEmpty(url) ? apkQuery.getMe() : apkQuery.getShareApp(url);
        if (appMetaData == null) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        responseData.createJson(FastTransJson.toJson(appMetaData));
        return responseData;
    }

    /**
     * The share's page: one download link per file.
     */
    public ResponseData flyshareindex(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        List<FileMetaData> list = getFlyShare(requestData);
        if (list.isEmpty()) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        // Every value placed in the page, meaning the app name, each download url and each file
        // name, goes through htmlEncode. A name holding "<" or "&" therefore shows as text and
        // cannot end the attribute or the markup early.
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>"
                + TextUtils.htmlEncode(MainApplication.getContext().getString(R.string.app_name)) + "</title></head><body><ul>");
        for (FileMetaData item : list) {
            // The download attribute asks the browser to save the file rather than open it; the
            // size after the link is shown in FileSizeFormatUtil's format.
            html.append("<li><a href=\"").append(TextUtils.htmlEncode(item.getDownloadUrl())).append("\" download>")
                    .append(TextUtils.htmlEncode(item.getFileName())).append("</a> ")
                    .append(FileSizeFormatUtil.format(item.getSize())).append("</li>");
        }
        html.append("</ul></body></html>");
        // The page goes out as a stream of UTF-8 bytes with a matching charset in the mime type,
        // so the header agrees with the page's own meta charset.
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("text/html; charset=utf-8");
        responseData.setInputStream(new ByteArrayInputStream(html.toString().getBytes(StandardCharsets.UTF_8)));
        return responseData;
    }

    private List<FileMetaData> getFlyShare(RequestData requestData) {
        // The id comes straight from the request parameters, so both routes find the list that
        // saveFlyShare stored for that id.
        return SavePreference.getDataList(MainApplication.getContext(), KEY + requestData.getParameters().get("id"), FileMetaData.class);
    }
}
