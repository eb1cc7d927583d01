/*
 * Every request goes through builder, which applies the url and headers, and then execute, which
 * runs the call on the current thread and returns the status and the text. postForm sends a
 * multipart body whose file part is a FileBody. FileBody updates the shared ProgressData as bytes
 * go out and reads its task state to stop; postForm then sets the final success state. Every call
 * blocks the calling thread until the answer is read.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The phone's requests to another device: JSON posts, gets, and file uploads with progress.
 */
public class HttpClient {
    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built client.
     */
    private static volatile HttpClient instance;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /** An upload reports its progress at most once a second, as the downloaders do. */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    /**
     * One client serves every request; connecting waits at most 10 s and each read at most 60 s,
     * which bounds a stalled transfer.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
    }

    /**
     * Posts the body as JSON; the server reads it as the request's postData.
     */
    public HttpResponseData post(HttpRequestData httpRequestData) throws IOException {
        // A null body goes out as an empty JSON body instead of failing.
        String body = httpRequestData.getBody() == null ? "" : httpRequestData.getBody();
        return execute(builder(httpRequestData).post(RequestBody.create(JSON, body)).build());
    }

    public HttpResponseData get(HttpRequestData httpRequestData) throws IOException {
        return execute(builder(httpRequestData).get().build());
    }

    /**
     * Uploads the file whose path is the body as the multipart part "file", after the paramsBody
     * fields, so that the server knows them when it chooses where to save the file. The fileName
     * field also goes as the "filename" header, which makes the server report its progress.
     * progressData follows the upload and goes to the callback; setting it to cancel stops the
     * upload with an IOException, as does an answer other than 200.
     */
    public void postForm(HttpRequestData httpRequestData, ProgressData progressData, IConsumer<ProgressData> callback) throws IOException {
        // Here the body is a file path, not text; a null body fails in the File constructor.
        File file = new File(httpRequestData.getBody());
        Map<String, String> params = httpRequestData.getParamsBody();
        // Example: params with fileName a.jpg upload /sdcard/x.tmp as a.jpg; without that field
        // the part is named x.tmp.
        String fileName = params != null && params.get("fileName") != null ? params.get("fileName") : file.getName();
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Fields with null values are left out.
                if (param.getValue() != null) {
                    form.addFormDataPart(param.getKey(), param.getValue());
                }
            }
        }
        form.addFormDataPart("file", fileName, new FileBody(file, progressData, callback));
        Request request = builder(httpRequestData).header("filename", fileName).post(form.build()).build();
        // Blocks until the whole body is written and the answer read; a cancel or write error
        // inside FileBody comes out here as the IOException.
        HttpResponseData response = execute(request);
        if (response.getCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("upload answered " + response.getCode() + ": " + response.getBody());
        }
        // FileBody reports at most once a second, so the last bytes are never reported there; this
        // final report always carries the full file length.
        progressData.setCurrentSize(file.length());
        progressData.setTaskEnum(TaskEnum.succeed);
        if (callback != null) {
            callback.accept(progressData);
        }
    }

    /**
     * Starts a request with the url and every header whose value is not null; the callers add the
     * method and the body.
     */
    private Request.Builder builder(HttpRequestData httpRequestData) {
        Request.Builder builder = new Request.Builder().url(httpRequestData.getUrl());
        Map<String, String> headers = httpRequestData.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        return builder;
    }

    private HttpResponseData execute(Request request) throws IOException {
        // The whole answer body is read into a string before try-with-resources closes the
        // response. A status other than 2xx is returned, not thrown.
        try (Response response = okHttpClient.newCall(request).execute()) {
            return new HttpResponseData(response.code(), response.body() == null ? null : response.body().string());
        }
    }

    /** The file part of an upload, reporting how much of it has been sent. */
    private static class FileBody extends RequestBody {
        private final File file;
        private final ProgressData progressData;
        private final IConsumer<ProgressData> callback;

        FileBody(File file, ProgressData progressData, IConsumer<ProgressData> callback) {
            this.file = file;
            this.progressData = progressData;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Marks the task running with its full length before the first byte goes out.
            progressData.setContentLength(file.length());
            progressData.setTaskEnum(TaskEnum.running);
            long sent = 0;
            long sinceLast = 0;
            long last = System.currentTimeMillis();
            try (Source source = Okio.source(file)) {
                long read;
                // Each pass moves up to 64 KiB from the file into the sink's buffer, and emit
                // pushes it on, so only one chunk is held in memory.
                while ((read = source.read(sink.buffer(), 64 * 1024)) != -1) {
                    sink.emit();
                    sent += read;
                    sinceLast += read;
                    // Checked after each chunk, so a cancel set from another thread stops the
                    // upload within one chunk.
                    if (progressData.getTaskEnum() == TaskEnum.cancel) {
                        throw new IOException("upload cancelled: " + file.getName());
                    }
                    long now = System.currentTimeMillis();
                    // dSize is the number of bytes sent since the previous report. Example: three
                    // full chunks at 0.3, 0.6 and 1.05 s give one report at 1.05 s, with
                    // currentSize and dSize both 192 KiB, and the count then restarts.
                    if (now - last >= PROGRESS_INTERVAL_MS) {
                        progressData.setCurrentSize(sent);
                        progressData.setdSize(sinceLast);
                        if (callback != null) {
                            callback.accept(progressData);
                        }
                        sinceLast = 0;
                        last = now;
                    }
                }
            }
        }
    }
}
