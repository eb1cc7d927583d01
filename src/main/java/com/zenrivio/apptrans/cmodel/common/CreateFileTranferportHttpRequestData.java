/*
 * Turns a SendBean into an HttpRequestData for one upload. The form parameters carry the
 * URL-encoded name, a fresh session id, an album or parent id and the byte size. The headers carry
 * this device's id and the bean's task and group ids, with the file path as body and the bean's
 * URL as target. The five builders differ only in where the name comes from and which key carries
 * the bean's album id, and TransferCore picks one by the bean's type. Each returns null when the
 * file does not exist.
 */
package com.zenrivio.apptrans.cmodel.common;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.SendBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CreateFileTranferportHttpRequestData {
    /**
     * Default builder, used by TransferCore for any type without its own case; it sends the album
     * id under "albumId" and names the upload after the file on disk.
     */
    public HttpRequestData createHttpRequestData(SendBean sendBean){
        String filePath = sendBean.getPath();
        File file = new File(filePath);
        HttpRequestData httpRequestData = null;
        // A missing file yields null; an empty file that exists still gets a request, with size
        // "0".
        if (file.exists()) {
            long fileSize = file.length();
            // A new GUID on every call, so two requests for the same file carry different session
            // ids.
            String sessionId = GenerateUniqueId.getGuid();
            Map<String,String> bodyMap = new HashMap<>();
            bodyMap.put("fileName",UrlUtil.urlEncode(file.getName()));
            bodyMap.put("sessionId",sessionId);
            bodyMap.put("albumId", sendBean.getAlbumId());
            // Size is the byte length as a decimal string, e.g. a 2048-byte file gives "2048".
            bodyMap.put("size", String.valueOf(fileSize) );
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(bodyMap);
            Map<String,String> headers = new HashMap<>();
            // This header is the local device's id from ServerConfig, not the target device id
            // held in the SendBean.
            headers.put("deviceId",ServerConfig.getInstance().getDeviceId());
            // taskId and groupId are read from the bean, so they must be set first;
            // TransferCore.send sets both before calling any builder.
            headers.put("taskId",sendBean.getTaskId());
            headers.put("groupId",sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            // The body is given the path string, and the target URL comes from the bean.
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return  httpRequestData;
    }

    /**
     * Used for type "other": the same as the default except that the bean's album id travels as
     * "parentId".
     */
    public HttpRequestData createFileHttpRequestData(SendBean sendBean){
        String filePath = sendBean.getPath();
        File file = new File(filePath);
        HttpRequestData httpRequestData = null;
        if (file.exists()) {
            long fileSize = file.length();
            String sessionId = GenerateUniqueId.getGuid();
            Map<String,String> bodyMap = new HashMap<>();
            bodyMap.put("fileName",UrlUtil.urlEncode(file.getName()));
            bodyMap.put("sessionId",sessionId);
            bodyMap.put("parentId", sendBean.getAlbumId());
            bodyMap.put("size", String.valueOf(fileSize) );
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(bodyMap);
            Map<String,String> headers = new HashMap<>();
            headers.put("deviceId",ServerConfig.getInstance().getDeviceId());
            headers.put("taskId",sendBean.getTaskId());
            headers.put("groupId",sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return  httpRequestData;
    }

    /**
     * Used for type "apkFile": like the "other" builder, but it names the upload from
     * sendBean.getFileName() instead of the file on disk, while the size still comes from the file
     * at the path.
     */
    public HttpRequestData createApkFileHttpRequestData(SendBean sendBean){
        String filePath = sendBean.getPath();
        File file = new File(filePath);
        HttpRequestData httpRequestData = null;
        if (file.exists()) {
            long fileSize = file.length();
            String sessionId = GenerateUniqueId.getGuid();
            Map<String,String> bodyMap = new HashMap<>();
            bodyMap.put("fileName",UrlUtil.urlEncode(sendBean.getFileName()));
            bodyMap.put("sessionId",sessionId);
            bodyMap.put("parentId", sendBean.getAlbumId());
            bodyMap.put("size", String.valueOf(fileSize) );
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(bodyMap);
            Map<String,String> headers = new HashMap<>();
            headers.put("deviceId",ServerConfig.getInstance().getDeviceId());
            headers.put("taskId",sendBean.getTaskId());
            headers.put("groupId",sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return  httpRequestData;
    }

    /**
     * Used for type "apk": it sends "albumId" like the default builder but takes the name from
     * sendBean.getFileName().
     */
    public HttpRequestData createApkHttpRequestData(SendBean sendBean){
        String filePath = sendBean.getPath();
        File file = new File(filePath);
        HttpRequestData httpRequestData = null;
        if (file.exists()) {
            long fileSize = file.length();
            String sessionId = GenerateUniqueId.getGuid();
            Map<String,String> bodyMap = new HashMap<>();
            bodyMap.put("fileName",UrlUtil.urlEncode(sendBean.getFileName()));
            bodyMap.put("sessionId",sessionId);
            bodyMap.put("albumId", sendBean.getAlbumId());
            bodyMap.put("size", String.valueOf(fileSize) );
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(bodyMap);
            Map<String,String> headers = new HashMap<>();
            headers.put("deviceId",ServerConfig.getInstance().getDeviceId());
            headers.put("taskId",sendBean.getTaskId());
            headers.put("groupId",sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return  httpRequestData;
    }

    /**
     * Used for type "album": the bean's album id is URL-encoded and sent as "parentNode", while
     * "albumId" is always the fixed photo album value.
     */
    public HttpRequestData createFolderHttpRequestData(SendBean sendBean){
        String filePath = sendBean.getPath();
        File file = new File(filePath);
        HttpRequestData httpRequestData = null;
        if (file.exists()) {
            long fileSize = file.length();
            String sessionId = GenerateUniqueId.getGuid();
            Map<String,String> bodyMap = new HashMap<>();
            bodyMap.put("fileName",UrlUtil.urlEncode(file.getName()));
            bodyMap.put("sessionId",sessionId);
            bodyMap.put("parentNode", UrlUtil.urlEncode(sendBean.getAlbumId()));
            bodyMap.put("albumId", "apptransfer_photo_albumId");
            bodyMap.put("size", String.valueOf(fileSize) );
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(bodyMap);
            Map<String,String> headers = new HashMap<>();
            headers.put("deviceId",ServerConfig.getInstance().getDeviceId());
            headers.put("taskId",sendBean.getTaskId());
            headers.put("groupId",sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return  httpRequestData;
    }
}
