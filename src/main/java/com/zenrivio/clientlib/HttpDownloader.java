/*
 * Streams an HTTP resource into a local file through one shared OkHttp client, or hands the raw
 * response body to the caller. The callback variant registers its Call with RequestCallManaer
 * under the request id before executing, so that other code can look it up and cancel it. It
 * reports progress at most once per second and always unregisters the id in finally. It then sends
 * one final ProgressData marked succeed, cancel or failed. The stream variant returns the body
 * stream, or null on any failure.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

public class HttpDownloader {
    /**
     * Volatile is needed for the double-checked locking below: without it, another thread could
     * see a non-null reference before the constructor has finished.
     */
    private static volatile HttpDownloader instance;

    private OkHttpClient okHttpClient;

    public static HttpDownloader getInstance() {
        if (instance == null) {
            synchronized (HttpDownloader.class) {
                // Re-checked inside the lock so that two threads that both passed the outer check
                // do not each build an instance.
                if (instance == null) {
                    instance = new HttpDownloader();
                }
            }
        }
        return instance;
    }

    private HttpDownloader() {
        init();
    }

    /**
     * Runs once, from the private constructor. If building throws, the message is printed and
     * okHttpClient stays null.
     */
    private void init() {
        try {
            // The standard certificate and host checks: cloud drives and update servers have public certificates.
            this.okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        } catch (Exception ex) {
            System.out.println("init okhttpclient downloader ex:" + ex.getMessage());
        }
    }

    //region 下载
    public Boolean download(HttpRequestData httpRequestData, IConsumer<ProgressData> callback) {
        String url = httpRequestData.getUrl();
        // paramsBody must be non-null here, unlike the stream variant; savePath is both the append
        // target and the path reported in progress.
        String savePath = httpRequestData.getParamsBody().get("savePath");
        long contentLength = -1;
        if (httpRequestData.getParamsBody().containsKey("size")) {
            //此时传递的是整数不会有错 如果出错 我们直接丢出去
            contentLength = Long.parseLong(httpRequestData.getParamsBody().get("size"));
        }
        long offset = 0;
        //先下载到本地 以便断点续传
        File tempFile = new File(savePath);
        if (tempFile.exists()) {
            // The existing bytes only shift the reported position; new bytes are appended after
            // them. Example: 4000 bytes on disk plus 8192 read gives currentSize 12192.
            offset = tempFile.length();
        }
        InputStream is = null;
        OutputStream os = null;
        //主动在内部暴露内部的下载任务得到的进度
        ProgressData progressData = new ProgressData();
        progressData.setThumbUrl(httpRequestData.getParamsBody().get("thumb"));
        progressData.setMemberId(httpRequestData.getId());
        progressData.setContentLength(contentLength);
        progressData.setTaskEnum(TaskEnum.running);
        //receive表示是它向本地拉受到的
        progressData.setType(ProgressDataType.receive);
        //记录下载路径
        progressData.setPath(savePath);
        progressData.setFileName(httpRequestData.getParamsBody().get("filename"));
        progressData.setDeviceId(httpRequestData.getParamsBody().get("remote_deviceId"));
        //设置groupId
        progressData.setGroupId(httpRequestData.getParamsBody().get("groupId"));
        Request.Builder builder = new Request.Builder();
        //组装头
        Map<String, String> headers = httpRequestData.getHeaders();
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = null;
        if (contentLength == -1) {
            //获取完整文件
            request = builder.addHeader("Accept-Encoding","identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }
        //请求
        //我们定义 0:失败  -1:取消 1:成功
        int downState = 0;
        Response response = null;
        try {
            Call call = okHttpClient.newCall(request);
            // Registered before execute so a cancel can reach the call while it blocks. The
            // IOException branch also uses this entry to tell a cancel from a failure.
            RequestCallManaer.getInstance().put(httpRequestData.getId(), call);
            progressData.setCall(call);
            response = call.execute();
            // A non-2xx status becomes an IOException. Because the id is still registered, that
            // branch classifies it as failed (0).
            if (!response.isSuccessful()) throw new IOException("http " + response.code());
            is = response.body().byteStream();
            // body().contentLength() is -1 when the server sends no length, so the reported total
            // can stay -1.
            progressData.setContentLength(contentLength == -1 ? response.body().contentLength() : contentLength);
            os = new FileOutputStream(savePath, true);
            byte b[] = new byte[1024 * 8];
            long currentLen = 0;
            int read = 0;
            long dsize = 0;             //自上次回调以来下载的数据大小
            long lasttime = 0;          //上次回调时间
            while ((read = is.read(b)) > 0) {
                //累加数据
                os.write(b, 0, read);
                currentLen += read;         //当前下载数据大小
                dsize += read;
                //每秒最多回调一次
                if (lasttime + 1000 < System.currentTimeMillis()) {
                    // lasttime starts at 0, so the first chunk always triggers a callback. The
                    // counters reset even when callback is null.
                    if(callback!=null) {
                        //当前下载的位置
                        progressData.setCurrentSize(offset + currentLen);
                        //本次回调间隔内下载的数据大小
                        progressData.setdSize(dsize);
                        callback.accept(progressData);
                    }
                    dsize = 0;              //归零等待下次使用
                    lasttime = System.currentTimeMillis();  //计算并存储本次计算时间
                }
            }
            // Bytes read since the last throttled callback are stored here but not sent. The final
            // callback after the switch carries them.
            if (dsize > 0) {
                progressData.setdSize(dsize);
                //当前下载的位置
                progressData.setCurrentSize(offset + currentLen);
            }
            downState = 1;
        } catch (StreamResetException ex) {
            // Only an HTTP/2 reset with CANCEL counts as a cancel; every other reset code is a
            // failure.
            if (ex.errorCode == ErrorCode.CANCEL) {
                //下载被取消
                downState = -1;
            } else {
                downState = 0;
            }
        } catch (IOException ex) {
            //判断引起异常的原因是否是用户主动执行的下载任务
            if (!RequestCallManaer.getInstance().callExist(httpRequestData.getId())) {
                //属于正常的下载关闭
                downState = -1;
            } else {
                // finally has not run yet at this point, so the id is normally still registered.
                // It is missing only if something removed it during the transfer.
                downState = 0;
            }
        } catch (Exception ex) {
            downState = 0;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }
            if (response != null) {
                response.close();
            }
            // Removal runs on every path, so a later download with the same id starts without a
            // stale entry.
            RequestCallManaer.getInstance().remove(httpRequestData.getId());
        }
        // Any state other than -1 or 1 falls through to failed.
        switch (downState) {
            case 0:
            default:
                progressData.setTaskEnum(TaskEnum.failed);
                break;
            case -1://退出
                progressData.setTaskEnum(TaskEnum.cancel);
                break;
            case 1:
                progressData.setPath(savePath);
                progressData.setTaskEnum(TaskEnum.succeed);
        }
        if(callback!=null) {
            callback.accept(progressData);
        }
        // True only when the read loop reached end of stream without an exception.
        return downState == 1;
    }
    //endregion

    public InputStream download(HttpRequestData httpRequestData) {
        String url = httpRequestData.getUrl();
        Map<String, String> paramsBody = httpRequestData.getParamsBody();
        long contentLength = -1;
        // Here paramsBody may be null, and then the whole file is requested with identity
        // encoding.
        if (paramsBody != null && paramsBody.containsKey("size")) {
            //此时传递的是整数不会有错 如果出错 我们直接丢出去
            contentLength = Long.parseLong(httpRequestData.getParamsBody().get("size"));
        }
        Request.Builder builder = new Request.Builder();
        //组装头
        Map<String, String> headers = httpRequestData.getHeaders();
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = null;
        if (contentLength == -1) {
            //获取完整文件
            request = builder.addHeader("Accept-Encoding","identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }
        InputStream is = null;
        try {
            // The response is not closed on success. The caller owns the returned stream and must
            // close it to release the connection.
            Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                // The code is still readable after close. The thrown IOException is caught just
                // below and printed, so the method returns null.
                throw new IOException("http " + response.code());
            }
            is = response.body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, including a non-2xx status or a missing client.
        return is;
    }
}
