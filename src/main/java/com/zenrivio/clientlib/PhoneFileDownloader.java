/*
 * Downloads a file from a phone over HTTP into a local path, appending to the save file and
 * reporting progress through one ProgressData. The Call is registered in RequestCallManaer so that
 * cancel(id) can stop it. Unlike HttpDownloader, the starting position comes from the caller's
 * offset parameter, a memberId header is always sent, and only 200 or 206 is accepted. A fileName
 * response header can replace the reported name. Any other status sends one failed callback and
 * returns at once. Otherwise a single final callback reports succeed, cancel or failed.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

public class PhoneFileDownloader {
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PhoneFileDownloader instance;

    private OkHttpClient okHttpClient;

    public static PhoneFileDownloader getInstance() {
        if (instance == null) {
            synchronized (PhoneFileDownloader.class) {
                if (instance == null) {
                    instance = new PhoneFileDownloader();
                }
            }
        }
        return instance;
    }

    private PhoneFileDownloader() {
        init();
    }

    private void init() {
        try {
            // The standard certificate and host checks; the phones answer plain HTTP.
            this.okHttpClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        } catch (Exception ex) {
            System.out.println("init okhttpclient downloader ex:" + ex.getMessage());
        }
    }
    private  String urlDecode(String str){
        try {
            return URLDecoder.decode(str ,"utf-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    //region 下载
    public boolean download(HttpRequestData httpRequestData, IConsumer<ProgressData> callback) {
        String url = httpRequestData.getUrl();
        String savePath = httpRequestData.getParamsBody().get("savePath");
        long contentLength = -1;
        if (httpRequestData.getParamsBody().containsKey("size")) {
            //此时传递的是整数不会有错 如果出错 我们直接丢出去
            contentLength = Long.parseLong(httpRequestData.getParamsBody().get("size"));
        }
        long offset = 0;
        // The offset only shifts the reported currentSize; the file is still opened in append
        // mode. Example: offset 1000 and 500 bytes read report 1500.
        if (httpRequestData.getParamsBody().get("offset") != null) {
            offset = Long.parseLong(httpRequestData.getParamsBody().get("offset"));
        }
        InputStream is = null;
        OutputStream os = null;
        //主动在内部暴露内部的下载任务得到的进度
        ProgressData progressData = new ProgressData();
        progressData.setFileName(httpRequestData.getParamsBody().get("filename"));
        progressData.setMemberId(httpRequestData.getId());
        progressData.setContentLength(contentLength);
        progressData.setTaskEnum(TaskEnum.running);
        //receive表示是它向本地拉受到的
        progressData.setType(ProgressDataType.receive);
        //记录下载路径
        progressData.setPath(savePath);
        progressData.setDeviceId(httpRequestData.getParamsBody().get("remote_deviceId"));
        //设置groupId
        progressData.setGroupId(httpRequestData.getHeaders() == null ? null : httpRequestData.getHeaders().get("groupId"));
        Request.Builder builder = new Request.Builder();
        //组装头
        Map<String, String> headers = httpRequestData.getHeaders();
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        // addHeader appends, so a memberId already in headers is sent twice.
        builder.addHeader("memberId", httpRequestData.getId());
        Request request = null;
        if (contentLength == -1) {
            //获取完整文件
            request =  builder.addHeader("Accept-Encoding","identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }
        //请求
        //我们定义 0:失败  -1:取消 1:成功
        int downState = 0;
        Response response = null;
        try {
            Call call = okHttpClient.newCall(request);
            RequestCallManaer.getInstance().put(httpRequestData.getId(), call);
            progressData.setCall(call);
            response = call.execute();
            // 206 is accepted so that range requests passed in through headers succeed.
            if (response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_PARTIAL) {
                //有错误发生
                String msg = response.message();
                System.err.println("错误信息" + msg);
                if (callback != null) {
                    progressData.setTaskEnum(TaskEnum.failed);
                    callback.accept(progressData);
                }

                // This return is inside the try, so finally still closes the response and
                // unregisters the id.
                return false;
            }
            try { //有些设备不会返回fileName，或者返回的fileName是空的，或者返回不规范的fileName，此处套一层try/catch，以免影响正常的请求解析
                //先提取出文件名
                String fname = response.header("fileName");
                // Names of one character or empty are ignored and the caller's filename is kept.
                if (fname != null && fname.length() > 1) {
                    progressData.setFileName(urlDecode(fname));
                    // Marks that the reported name came from the phone rather than the request.
                    progressData.setChangeFileName(true);
                }
            }catch (Exception ex){
                ex.printStackTrace();
                System.out.println("iOS会提供文件名但可能会提取出错" + ex.getMessage());
            }
            is = response.body().byteStream();
            // When no size was given, the response length is used, and it may be -1.
            progressData.setContentLength(contentLength == -1 ? response.body().contentLength() : contentLength);
            os = new FileOutputStream(savePath, true);
            byte b[] = new byte[1024 * 8];
            long currentLen = 0;
            int read = 0;
            long dSize = 0;             //自上次回调以来下载的数据大小
            long lasttime = 0;          //上次回调时间
            while ((read = is.read(b)) > 0) {
                //累加数据
                os.write(b, 0, read);
                currentLen += read;         //当前下载数据大小
                dSize += read;
                //每秒最多回调一次
                if (lasttime + 1000 < System.currentTimeMillis()) {
                    if (callback != null) {
                        //当前下载的位置
                        progressData.setCurrentSize(offset + currentLen);
                        //本次回调间隔内下载的数据大小
                        progressData.setdSize(dSize);
                        callback.accept(progressData);
                    }
                    dSize = 0;              //归零等待下次使用
                    lasttime = System.currentTimeMillis();  //计算并存储本次计算时间
                }
            }
            // The trailing count is sent only by the final callback after the switch.
            if (dSize > 0) {
                progressData.setdSize(dSize);
                //当前下载的位置
                progressData.setCurrentSize(offset + currentLen);
            }
            downState = 1;
        } catch (StreamResetException ex) {
            // Every stream reset counts as failure here; HttpDownloader maps CANCEL to cancel.
            downState = 0;
        } catch (IOException ex) {
            //判断引起异常的原因是否是用户主动执行的下载任务
            if (!RequestCallManaer.getInstance().callExist(httpRequestData.getId())) {
                //属于正常的下载关闭
                downState = -1;
            } else {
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
            // Runs on every exit, including the early non-200/206 return.
            RequestCallManaer.getInstance().remove(httpRequestData.getId());
        }
        switch (downState) {
            case 0:
            default:
                // ProgressData is handed to callbacks and holds the call, so a cancel state set on
                // it elsewhere is kept instead of being overwritten with failed.
                if (progressData.getTaskEnum() != TaskEnum.cancel) {
                    progressData.setTaskEnum(TaskEnum.failed);
                }
                break;
            case -1://退出
                progressData.setTaskEnum(TaskEnum.cancel);
                break;
            case 1:
                progressData.setPath(savePath);
                progressData.setTaskEnum(TaskEnum.succeed);
        }
        if (callback != null) {
            callback.accept(progressData);
        }
        // True only when the body was read to end of stream.
        return downState == 1;
    }
    //endregion

    public void cancel(String id) {
        try {
            // Any exception from RequestCallManaer is swallowed, so cancel never throws to its
            // caller.
            RequestCallManaer.getInstance().cancel(id);
        }catch (Exception ex){
        }
    }
}
