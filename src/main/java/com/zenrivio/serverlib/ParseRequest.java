/*
 * Converts a NanoHTTPD session into a RequestData for the server's handlers. parseRequest picks a
 * parser by HTTP method. The GET, POST and DELETE parsers copy headers and parameters and resolve
 * the URI through RequestMapping, writing the matched class name and method name into the
 * parameters as className and method. POST can also report upload progress, open an uploaded file
 * path and keep postData as JSON. GET falls back to category or filetype parameters when no route
 * matches.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.FileType;
import com.zenrivio.serverlib.model.Operation;
import com.zenrivio.serverlib.model.ReflectClassMethod;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.filtermap.RequestMapping;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * 解析请求数据
 */

public class ParseRequest {
    /**
     * 解析请求方法请求参数
     *
     * @param session      Http请求的sesssion
     * @param progress     上传进度回调
     * @return 返回处理之后的请求数据
     */
    public RequestData parseRequest(NanoHTTPD.IHTTPSession session, IConsumer<ProgressData> progress) {
        // Only GET, POST, DELETE and OPTIONS produce a RequestData; every other method leaves this
        // null, so callers must handle a null result.
        RequestData requestData = null;
        NanoHTTPD.Method method = session.getMethod();
        switch (method) {
            case GET:
                requestData = parseGetRequest(session);
                break;
            case POST:
                requestData = parsePostRequest(session, progress);
                break;
            case DELETE:
                requestData = parseDeleteRequest(session);
                break;
            case OPTIONS:
                requestData = parseOptionsRequest(session);
                break;
            case PUT:
                break;
            case HEAD:
                break;
            case TRACE:
                break;
            case CONNECT:
                break;
        }

        return requestData;
    }

    /**
     * Every step runs in one try, so a failure partway still returns the partly filled
     * RequestData; only a CancellationException also sets an HTTP code, FORBIDDEN, while other
     * exceptions are just printed.
     */
    private RequestData parsePostRequest(NanoHTTPD.IHTTPSession session, IConsumer<ProgressData> progress) {
        RequestData requestData = new RequestData();
        try {
            // Headers go in first because the filename check below and the progress callback both
            // read them back from requestData.
            requestData.setHeaders(session.getHeaders());
            Map<String, String> bodyparams = new HashMap<>();
            String fileName = null;
            if (requestData.getHeaders().containsKey("filename")) {
                // The header is decoded as UTF-8, so my%20report.pdf becomes my report.pdf; a
                // malformed escape such as %zz throws, and the outer catch returns a result with
                // only the headers set.
                fileName = urlDecode(requestData.getHeaders().get("filename"));
                // fileName is assigned twice, so it is not effectively final; the lambda needs
                // this copy.
                String finalFileName = fileName;
                // URIs containing /apkupload or /insertcontact skip the whole callback body, so
                // nothing is stored or forwarded for them; the test is a substring match anywhere
                // in the URI.
                session.parseBody(bodyparams, progressData -> {
                    // apk上传和联系人导入不回调进度
                    if (session.getUri().contains("/apkupload")
                            || session.getUri().contains("/insertcontact")) {

                    } else {
                        if (progressData != null) {
                            // Only empty fields are filled: fileName gets the decoded name, and
                            // only when path is also empty does path get it and the deviceid,
                            // groupid and taskid headers get copied, with taskid stored as the
                            // member id. A progress object that arrives with a fileName is left
                            // untouched.
                            if (progressData.getFileName() == null) {
                                progressData.setFileName(finalFileName);
                                if (progressData.getPath() == null) {
                                    progressData.setPath(finalFileName);
                                    if (requestData.getHeaders().containsKey("deviceid")) {
                                        progressData.setDeviceId(requestData.getHeaders().get("deviceid"));
                                    }
                                    if (requestData.getHeaders().containsKey("groupid")) {
                                        progressData.setGroupId(requestData.getHeaders().get("groupid"));
                                    }
                                    if (requestData.getHeaders().containsKey("taskid")) {
                                        progressData.setMemberId(requestData.getHeaders().get("taskid"));
                                    }
                                }
                            }
                        }
                        // This also runs when progressData is null, so null can be stored and
                        // forwarded; each callback replaces the stored value, which leaves the
                        // latest one.
                        requestData.setProgressData(progressData);
                        if (progress != null) {
                            progress.accept(progressData);
                        }
                    }
                });
            } else {
                session.parseBody(bodyparams);
            }
            Map<String, String> params = session.getParms();
            String path = session.getUri();
            // With no route match, className and method stay absent from the parameters.
            ReflectClassMethod reflectClassMethod = RequestMapping.getInstance().getRouteFitter(path);
            if (reflectClassMethod != null) {
                params.put("className", reflectClassMethod.getClassName());
                params.put("method", reflectClassMethod.getMethod());
            }
            // The file value is used as a local path, both for the input stream and for the cache
            // source. Paths under the private data prefix tested below are skipped, and a path
            // that cannot be opened throws into the catch.
            if (bodyparams.containsKey("file")) {
                // 跳过 com.fwhatsapp 私有目录下的文件
                if (!bodyparams.get("file").startsWith("/data/data/com.fwhatsapp")) {
                    requestData.setInputStream(new FileInputStream(bodyparams.get("file")));
                    requestData.setCacheSrc(bodyparams.get("file"));
                }
            }
            if (bodyparams.containsKey("postData")) {
                requestData.setJson(bodyparams.get("postData"));
            }
            // This is set last, so any earlier exception leaves the parameters unset.
            requestData.setParameters(params);
        } catch (CancellationException exception) {
            requestData.setHttpCode(CustomHttpCode.FORBIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestData;
    }

    /**
     * Returns the input unchanged only when UTF-8 is reported as unsupported; malformed input
     * still throws to the caller.
     */
    private String urlDecode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        return encoded;
    }

    /**
     * Same steps as POST without the progress callback or file handling: headers, body, route
     * lookup, and postData as JSON.
     */
    private RequestData parseDeleteRequest(NanoHTTPD.IHTTPSession session) {
        RequestData requestData = new RequestData();
        try {
            requestData.setHeaders(session.getHeaders());
            Map<String, String> bodyparams = new HashMap<>();
            session.parseBody(bodyparams);
            Map<String, String> params = session.getParms();
            String path = session.getUri();
            ReflectClassMethod reflectClassMethod = RequestMapping.getInstance().getRouteFitter(path);
            if (reflectClassMethod != null) {
                params.put("className", reflectClassMethod.getClassName());
                params.put("method", reflectClassMethod.getMethod());
            }
            if (bodyparams.containsKey("postData")) {
                requestData.setJson(bodyparams.get("postData"));
            }
            requestData.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestData;
    }

    /**
     * No try block and no body parsing; only the headers, URI and query parameters are used.
     */
    private RequestData parseGetRequest(NanoHTTPD.IHTTPSession session) {
        RequestData requestData = new RequestData();
        requestData.setHeaders(session.getHeaders());
        String path = session.getUri();
        ReflectClassMethod reflectClassMethod = RequestMapping.getInstance().getRouteFitter(path);
        Map<String, String> parms = session.getParms();
        if (reflectClassMethod != null) {
            parms.put("className", reflectClassMethod.getClassName());
            parms.put("method", reflectClassMethod.getMethod());
        } else {
            // Without a route, category takes precedence over filetype and sends the request to
            // the class registered for /file.
            if (parms != null && parms.containsKey("category")) {
                // 下载是按下载处理 播放是按播放处理
                parms.put("className", RequestMapping.getInstance().getRouteFitter("/file").getClassName());
                // Only an exact, case-sensitive category of play selects play; any other value,
                // for example download, becomes load.
                if (parms.get("category").equals(Operation.play)) {
                    parms.put("method", Operation.play);
                } else {
                    parms.put("method", Operation.load);
                }
            } else if (parms != null && parms.containsKey("filetype")) {
                String filetype = parms.get("filetype");
                parms.put("method", Operation.preview);
                // method is already preview, but only audio, image, video, apk and diskapk pick a
                // class, so a filetype such as pdf gets no className.
                switch (filetype) {
                    case FileType.audio:
                        parms.put("className", RequestMapping.getInstance().getRouteFitter("/previewaudio").getClassName());
                        break;
                    case FileType.image:
                        parms.put("className", RequestMapping.getInstance().getRouteFitter("/photopreview").getClassName());
                        break;
                    case FileType.video:
                        parms.put("className", RequestMapping.getInstance().getRouteFitter("/previewvideo").getClassName());
                        break;
                    case FileType.apk:
                        parms.put("className", RequestMapping.getInstance().getRouteFitter("/previewapk").getClassName());
                        break;
                    // diskapk shares the apk preview class and differs only by the added
                    // diskapk=1.
                    case FileType.diskapk:
                        parms.put("className", RequestMapping.getInstance().getRouteFitter("/previewapk").getClassName());
                        parms.put("diskapk", "1");
                        break;
                }
            }
            // path is added only when no route matched, even if neither category nor filetype was
            // given.
            parms.put("path", path);
        }
        requestData.setParameters(parms);
        return requestData;
    }

    /**
     * Only the cross-domain flag is set; headers and parameters are not copied.
     */
    private RequestData parseOptionsRequest(NanoHTTPD.IHTTPSession session) {
        RequestData requestData = new RequestData();
        requestData.setCross_domin(true);
        return requestData;
    }

}
