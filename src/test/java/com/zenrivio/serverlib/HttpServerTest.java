/*
 * Starts two HTTP servers through StartHttpService on free local ports. One only stores the last
 * RequestData; the other passes each request to ServerCenterManager. Requests come from HttpClient
 * and OkHttp. SavePathManager's callback is swapped for one that writes into a temporary folder;
 * the previous callback is read by reflection first and put back after the class. Tests share the
 * received field and read it right after their own request has been answered.
 */
package com.zenrivio.serverlib;

import android.app.Application;

import com.google.gson.Gson;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.servicecenter.ServerCenterManager;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import fi.iki.elonen.SavePathManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The phone's HTTP server through real requests: ParseRequest's routing as the handler sees it,
 * uploads from HttpClient.postForm, and ServerCenterManager's answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServerTest {
    /**
     * Class name the photo routes resolve to, compared with the className parameter the server
     * adds.
     */
    private static final String PHOTO_MODEL = "com.zenrivio.apptrans.model.media.photo.PhotoModel";
    /** What the plain handler received last. */
    private static volatile RequestData received;
    private static File uploads;
    /**
     * Base addresses, host plus port, of the storing server and of the ServerCenterManager server.
     */
    private static String plain;
    private static String center;
    /** The app's save-path callback, if its servers started first: put back after the class. */
    private static Object appSavePath;

    @BeforeClass
    public static void startServers() throws Exception {
        uploads = Files.createTempDirectory("uploads").toFile();
        // Read before register so the old value, which may be null, can be put back in
        // restoreSavePath.
        appSavePath = savePathField().get(SavePathManager.getInstance());
        // Names each upload albumId-filename inside uploads: albumId 7 and a%20b.txt give
        // 7-a%20b.txt, with the name still encoded.
        SavePathManager.getInstance().register(params ->
                new File(uploads, params.get("albumId") + "-" + params.get("filename")).getPath());
        plain = start(request -> {
            received = request;
            ResponseData answer = new ResponseData();
            answer.createJson("{}");
            return answer;
        });
        // A fresh ServerCenterManager handles each request.
        center = start(request -> new ServerCenterManager().handler(request));
    }

    @AfterClass
    public static void restoreSavePath() throws Exception {
        savePathField().set(SavePathManager.getInstance(), appSavePath);
    }

    private static Field savePathField() throws NoSuchFieldException {
        // The field is private and is reached by its name, so getDeclaredField throws
        // NoSuchFieldException if that name changes.
        Field field = SavePathManager.class.getDeclaredField("savePath");
        field.setAccessible(true);
        return field;
    }

    private static String start(IFunction<RequestData, ResponseData> handler) throws IOException {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed so Start can bind the
        // port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        boolean[] listening = {false};
        // The third argument reports whether the server is listening, and the assertion expects
        // that result to be set when Start returns. The fourth argument sees each upload's
        // ProgressData.
        new StartHttpService().Start(port, handler, result -> listening[0] = result, data -> {
            // A name with "cancel" in it stands for an upload that the user cancels.
            if (data.getFileName().contains("cancel")) {
                data.setTaskEnum(TaskEnum.cancel);
            }
        });
        assertTrue(listening[0]);
        return "http://127.0.0.1:" + port;
    }

    private static HttpRequestData request(String url) {
        HttpRequestData data = new HttpRequestData();
        data.setUrl(url);
        return data;
    }

    private static Map<String, String> get(String path) throws IOException {
        // Requires a 200, then returns the parameters routing put into the RequestData, including
        // the added className and method.
        assertEquals(200, HttpClient.getInstance().get(request(plain + path)).getCode());
        return received.getParameters();
    }

    private static HttpRequestData upload(String url, String name, String albumId) throws IOException {
        // Every upload rewrites the same 10-byte source, "some bytes".
        File file = new File(uploads, "source.txt");
        Files.write(file.toPath(), "some bytes".getBytes(StandardCharsets.UTF_8));
        HttpRequestData data = request(url);
        data.setBody(file.getPath());
        // The server copies these headers into its ProgressData, with taskId becoming memberId, as
        // the upload test checks.
        Map<String, String> fields = new HashMap<>();
        fields.put("fileName", name);
        fields.put("albumId", albumId);
        data.setParamsBody(fields);
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceId", "device-1");
        headers.put("taskId", "task-1");
        headers.put("groupId", "group-1");
        data.setHeaders(headers);
        return data;
    }

    @Test
    public void getRequestsAreRoutedByPathCategoryOrFiletype() throws IOException {
        // A path route such as /photolist gives the photo model and method list, and leaves path
        // unset.
        Map<String, String> routed = get("/photolist?albumId=3");
        assertEquals(PHOTO_MODEL, routed.get("className"));
        assertEquals("list", routed.get("method"));
        assertEquals("3", routed.get("albumId"));
        assertNull(routed.get("path"));

        // With category, the request path becomes the path parameter; play maps to method play and
        // download to load.
        Map<String, String> play = get("/music/a.mp3?category=play");
        assertEquals("com.zenrivio.apptrans.model.file.FileModel", play.get("className"));
        assertEquals("play", play.get("method"));
        assertEquals("/music/a.mp3", play.get("path"));
        assertEquals("load", get("/a.mp3?category=download").get("method"));

        // filetype diskapk adds diskapk=1 and the apk model; filetype other gives method preview
        // and no className.
        Map<String, String> diskApk = get("/a.apk?filetype=diskapk");
        assertEquals("com.zenrivio.apptrans.model.apk.ApkModel", diskApk.get("className"));
        assertEquals("preview", diskApk.get("method"));
        assertEquals("1", diskApk.get("diskapk"));
        Map<String, String> other = get("/a.txt?filetype=other");
        assertEquals("preview", other.get("method"));
        assertFalse(other.containsKey("className"));
    }

    @Test
    public void uploadIsSavedWhereSavePathManagerSaysWithProgress() throws IOException {
        ProgressData sent = new ProgressData();
        // The name goes out percent-encoded: the saved file keeps a%20b.txt, while the server's
        // ProgressData holds the decoded a b.txt.
        HttpClient.getInstance().postForm(upload(plain + "/photoupload", "a%20b.txt", "7"), sent, null);

        File saved = new File(uploads, "7-a%20b.txt");
        assertEquals("some bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // sent is the client's ProgressData; the server's copy is received.getProgressData().
        assertEquals(TaskEnum.succeed, sent.getTaskEnum());
        // cacheSrc is the path the save callback chose.
        assertEquals(saved.getPath(), received.getCacheSrc());
        assertEquals(PHOTO_MODEL, received.getParameters().get("className"));
        assertEquals("upload", received.getParameters().get("method"));
        ProgressData last = received.getProgressData();
        assertEquals("a b.txt", last.getFileName());
        assertEquals("device-1", last.getDeviceId());
        assertEquals("group-1", last.getGroupId());
        assertEquals("task-1", last.getMemberId());
        assertEquals(TaskEnum.succeed, last.getTaskEnum());
        // 10 is the full length of "some bytes", so the progress reached the end.
        assertEquals(10L, last.getCurrentSize());
    }

    @Test
    public void postAndDeleteCarryTheirJsonAndOptionsAllowsCrossDomain() throws IOException {
        HttpRequestData post = request(plain + "/phoneconnect");
        // The POST body reaches the handler unchanged as getJson.
        post.setBody("{\"ip\":\"a\"}");
        assertEquals(200, HttpClient.getInstance().post(post).getCode());
        assertEquals("{\"ip\":\"a\"}", received.getJson());
        assertEquals("phoneconnect", received.getParameters().get("method"));

        OkHttpClient client = new OkHttpClient();
        RequestBody json = RequestBody.create(MediaType.parse("application/json"), "{\"ids\":[1]}");
        // A DELETE that carries a JSON body also maps to method delete, and the answer has
        // Allow-Origin set to *.
        try (Response response = client.newCall(new Request.Builder().url(plain + "/deletephoto").delete(json).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("*", response.header("Access-Control-Allow-Origin"));
        }
        assertEquals("{\"ids\":[1]}", received.getJson());
        assertEquals("delete", received.getParameters().get("method"));

        // A preflight OPTIONS: the server echoes the requested header in Allow-Headers and lists
        // DELETE among the allowed methods.
        Request options = new Request.Builder().url(plain + "/deletephoto").method("OPTIONS", null)
                .header("Access-Control-Request-Headers", "taskid").build();
        try (Response response = client.newCall(options).execute()) {
            assertEquals(200, response.code());
            assertEquals("*", response.header("Access-Control-Allow-Origin"));
            assertEquals("taskid", response.header("Access-Control-Allow-Headers"));
            assertTrue(response.header("Access-Control-Allow-Methods").contains("DELETE"));
        }
    }

    @Test
    public void serverCenterAnswersWhatCannotBeServed() throws IOException {
        // EchoModel's full name goes in className, and each case appends its own method value.
        String model = "/none?className=" + EchoModel.class.getName() + "&method=";
        // No className gives 404, an unknown class 404, a method the model answers with null 404,
        // a thrown exception 500, and a class that is not a model, String, 500.
        assertError(404, HttpClient.getInstance().get(request(center + "/nothing")));
        assertError(404, HttpClient.getInstance().get(request(center + "/none?className=no.such.Model")));
        assertError(404, HttpClient.getInstance().get(request(center + model + "unknown")));
        assertError(500, HttpClient.getInstance().get(request(center + model + "fail")));
        assertError(500, HttpClient.getInstance().get(request(center + "/none?className=java.lang.String")));
        // A PUT on a path with no route also answers 404 with a JSON errorCode; the OkHttp
        // response is wrapped in an HttpResponseData by hand.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(center + "/nothing")
                .put(RequestBody.create(null, "x")).build()).execute()) {
            assertError(404, new HttpResponseData(response.code(), response.body().string()));
        }

        // The model gets the uploaded file's path as "target".
        HttpClient.getInstance().postForm(upload(center + model + "target", "t.txt", "8"), new ProgressData(), null);
        // target holds the server-side path of the saved upload, 8-t.txt.
        assertEquals(new File(uploads, "8-t.txt").getPath(), EchoModel.target);
        try {
            // The progress callback set in start marks cancel.txt as cancelled, so the server
            // answers 403 and postForm throws with a message that starts "upload answered 403".
            HttpClient.getInstance().postForm(upload(center + model + "target", "cancel.txt", "9"), new ProgressData(), null);
            fail("a cancelled upload is refused");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("upload answered 403"));
        }
        // The cancelled upload leaves no file behind.
        assertFalse(new File(uploads, "9-cancel.txt").exists());
    }

    private static void assertError(int code, HttpResponseData response) {
        assertEquals(code, response.getCode());
        // Gson reads JSON numbers into an untyped Map as Double, hence the cast before intValue.
        assertEquals(code, ((Double) new Gson().fromJson(response.getBody(), Map.class).get("errorCode")).intValue());
    }

    /** A model that keeps the upload's target, has no method "unknown" and fails on "fail". */
    public static class EchoModel extends BaseModel {
        /**
         * volatile because a server thread writes it and the test thread reads it.
         */
        static volatile String target;

        @Override
        public ResponseData request(RequestData requestData) {
            // The default null return is what gives the method "unknown" its 404.
            switch (requestData.getParameters().get("method")) {
                case "target":
                    target = requestData.getParameters().get("target");
                    ResponseData answer = new ResponseData();
                    answer.createJson("{}");
                    return answer;
                case "fail":
                    throw new IllegalStateException("fails");
                default:
                    return null;
            }
        }
    }
}
