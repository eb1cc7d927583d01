/*
 * Drives the phone's file routes end to end: listing, upload, download, search by type, rename,
 * move, delete, zip packing, the secondary card's routes and the error statuses. setUp starts the
 * phone with startPhone and lays out docs on external storage with two text files and an empty
 * folder, so each test starts from the same tree. Requests go through MediaHttp's call, post and
 * upload. Answers are parsed with Gson, and their fileId values, which are absolute paths, are fed
 * back into later requests. tearDown clears the secondary card path on the ServerConfig singleton
 * so that a card set up in one test does not carry into the next.
 */
package com.zenrivio.apptrans.model.file;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.model.media.MediaHttp.Answer;
import com.zenrivio.host.StorageStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.zenrivio.apptrans.model.media.MediaHttp.call;
import static com.zenrivio.apptrans.model.media.MediaHttp.post;
import static com.zenrivio.apptrans.model.media.MediaHttp.read;
import static com.zenrivio.apptrans.model.media.MediaHttp.startPhone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The file routes (FileModel, SdcardFileModel) through the phone's running HTTP server, with the
 * media store stand-in indexing the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesOverHttpTest {
    /**
     * The folder every test works in, rebuilt by setUp before each test.
     */
    private File docs;

    @Before
    public void setUp() throws Exception {
        startPhone();
        docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // b.txt is written before a.txt, so the a-before-b order that the listing expects comes
        // from the server's sorting and not from creation order.
        write(new File(docs, "b.txt"), "bee");
        write(new File(docs, "a.txt"), "ay");
        new File(docs, "sub").mkdirs();
    }

    @After
    public void tearDown() {
        // ServerConfig is reached through getInstance, so a path set during one test would
        // otherwise still be set in the next.
        ServerConfig.getInstance().setSecondarySdcardPath(null);
    }

    @Test
    public void listUploadAndDownload() throws Exception {
        // Asks for up to 10 entries of docs, starting at index 0.
        JsonObject page = json(post("/filelist", list(docs.getPath(), 0, 10)));
        // The folder comes first, then the files by name.
        assertEquals(Arrays.asList("sub", "a.txt", "b.txt"), names(page.getAsJsonArray("dataList")));
        // All three entries fit in the page of 10, and in that case the answer's start is -1.
        assertEquals(-1, page.get("start").getAsLong());

        // 70000 bytes from a Random seeded with 1 give the same data on every run; the space in
        // the file name means the download path needs URL encoding.
        byte[] data = new byte[70000];
        new java.util.Random(1).nextBytes(data);
        Answer uploaded = upload("/fileupload", docs.getPath(), "c d.bin", data);
        assertEquals(200, uploaded.code);
        // The returned fileId is the stored file's absolute path, and the download below uses it
        // directly as the request path.
        String path = json(uploaded).get("fileId").getAsString();
        assertEquals(new File(docs, "c d.bin").getPath(), path);

        // A download is a GET on the encoded file path itself, with category=download as the
        // query.
        Answer download = call("GET", UrlUtil.urlEncode(path) + "?category=download", null, null);
        assertEquals(200, download.code);
        assertArrayEquals(data, download.body);
        // a second file of the same name is kept under a new one
        assertEquals(new File(docs, "c d(1).bin").getPath(), json(upload("/fileupload", docs.getPath(), "c d.bin", data)).get("fileId").getAsString());
    }

    @Test
    public void searchesByKindAcrossPages() throws Exception {
        // These files hold plain text, so finding them as images does not depend on real image
        // content.
        for (String name : new String[]{"x.jpg", "y.png", "z.gif"}) {
            write(new File(docs, name), "img");
        }
        // pages of two rows are gathered into one answer
        List<String> images = names(json(post("/managerfilesearch", "{\"type\":\"image\",\"start\":\"0\",\"count\":\"2\"}")).getAsJsonArray("datas"));
        // Only the set of names is checked, so the rows gathered from the pages are sorted before
        // the comparison.
        images.sort(null);
        assertEquals(Arrays.asList("x.jpg", "y.png", "z.gif"), images);
        // The upper-case keyword B still finds b.txt.
        JsonObject texts = json(post("/managerfilesearch", "{\"type\":\"txt\",\"start\":\"0\",\"count\":\"10\",\"keyword\":\"B\"}"));
        assertEquals(Arrays.asList("b.txt"), names(texts.getAsJsonArray("datas")));
    }

    @Test
    public void renamesMovesAndDeletes() throws Exception {
        String a = new File(docs, "a.txt").getPath();
        // The rename answers the new name and a new fileId, which is the renamed file's path.
        JsonObject renamed = json(call("POST", "/renamefile?path=" + UrlUtil.urlEncode(a) + "&name=n.txt", null, null));
        assertEquals("n.txt", renamed.get("fileName").getAsString());
        // Renaming n.txt to b.txt, a name already taken in docs, answers 409.
        assertEquals(409, call("POST", "/renamefile?path=" + UrlUtil.urlEncode(renamed.get("fileId").getAsString()) + "&name=b.txt", null, null).code);

        String sub = new File(docs, "sub").getPath();
        // The move uses the fileId from the rename because the original path no longer exists.
        JsonObject moved = json(call("POST", "/movefile?path=" + UrlUtil.urlEncode(renamed.get("fileId").getAsString()) + "&parentId=" + UrlUtil.urlEncode(sub), null, null));
        File n = new File(sub, "n.txt");
        assertEquals(n.getPath(), moved.get("fileId").getAsString());
        assertEquals("ay", new String(Files.readAllBytes(n.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(a).exists());

        String b = new File(docs, "b.txt").getPath();
        // The list holds a file, a folder with content and a path that does not exist.
        String answer = post("/deletefile", new Gson().toJson(Arrays.asList(b, sub, new File(docs, "none").getPath()))).text();
        // The answer lists only the paths that were deleted, in request order.
        assertEquals(new Gson().toJson(Arrays.asList(b, sub)), answer);
        // Nothing is left in docs; names turns a missing dataList into an empty list, so either
        // form of empty answer passes.
        assertEquals(Arrays.asList(), names(json(post("/filelist", list(docs.getPath(), 0, 10))).getAsJsonArray("dataList")));
    }

    @Test
    public void packsFilesAndFoldersIntoOneZip() throws Exception {
        write(new File(docs, "sub/c.txt"), "sea");
        // Preparing a pack of a file and a folder answers a guid, which the GET then exchanges for
        // the zip.
        String prepared = post("/prefilepack", new Gson().toJson(Arrays.asList(new File(docs, "a.txt").getPath(), new File(docs, "sub").getPath()))).text();
        String guid = new JsonParser().parse(prepared).getAsJsonObject().get("guid").getAsString();

        Answer zip = call("GET", "/filepack?guid=" + guid, null, null);
        assertEquals("application/zip", zip.type);
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body))) {
            // Each entry is read to its end before the next getNextEntry. Entry names are relative
            // to the chosen items' parent, so a.txt sits at the top and the folder's file sits
            // under sub/.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(read(in), StandardCharsets.UTF_8));
            }
        }
        assertEquals("ay", entries.get("a.txt"));
        assertEquals("sea", entries.get("sub/c.txt"));
        // The folder is also stored as an entry of its own, named sub/.
        assertTrue(entries.containsKey("sub/"));
        // a prepared pack is fetched once
        assertEquals(404, call("GET", "/filepack?guid=" + guid, null, null).code);
    }

    @Test
    public void secondaryCardHasItsOwnRoot() throws Exception {
        // Until a card is installed, the card routes answer 404.
        assertEquals(404, post("/sdcardfilelist", list("/", 0, 10)).code);
        File card = StorageStandIn.install();

        // parentId "/" stands for the card's root, so the folder is created directly under the
        // directory that install returned.
        JsonObject music = json(call("POST", "/sdcardcreatefolder?parentId=/&name=Music", null, null));
        assertEquals(new File(card, "Music").getPath(), music.get("fileId").getAsString());
        assertEquals(200, upload("/sdcardfileupload", music.get("fileId").getAsString(), "s.mp3", new byte[10]).code);
        // "/" names the card's root for an upload too
        assertEquals(new File(card, "r.txt").getPath(), json(upload("/sdcardfileupload", "/", "r.txt", new byte[3])).get("fileId").getAsString());
        String song = new File(card, "Music/s.mp3").getPath();
        assertEquals("t.mp3", json(call("POST", "/sdcardrenamefile?path=" + UrlUtil.urlEncode(song) + "&name=t.mp3", null, null)).get("fileName").getAsString());
        // the card's Android folder holds the apps' own folders on it
        assertEquals(Arrays.asList("Android", "Music", "r.txt"), names(json(post("/sdcardfilelist", list("/", 0, 10))).getAsJsonArray("dataList")));
        // Deleting the folder removes it along with the renamed song inside it.
        post("/sdcarddeletefile", new Gson().toJson(Arrays.asList(music.get("fileId").getAsString())));
        assertFalse(new File(card, "Music").exists());
    }

    @Test
    public void errorAnswers() throws Exception {
        // Every request below must fail, and the last assert checks that none of them touched
        // a.txt.
        String a = new File(docs, "a.txt").getPath();
        assertEquals(404, call("GET", UrlUtil.urlEncode(new File(docs, "none.txt").getPath()) + "?category=download", null, null).code);
        assertEquals(404, post("/filelist", list(new File(docs, "none").getPath(), 0, 10)).code);
        // A start that is not a number answers 400.
        assertEquals(400, post("/filelist", "{\"start\":\"x\",\"count\":\"10\"}").code);
        assertEquals(400, post("/managerfilesearch", "{\"type\":\"image\",\"start\":\"0\",\"count\":\"ten\"}").code);
        assertEquals(404, call("POST", "/renamefile?path=" + UrlUtil.urlEncode(a + "x") + "&name=n.txt", null, null).code);
        // A name that contains a slash is refused instead of being treated as a subfolder.
        assertEquals(400, call("POST", "/renamefile?path=" + UrlUtil.urlEncode(a) + "&name=x/n.txt", null, null).code);
        // Moving into a folder that does not exist answers 404.
        assertEquals(404, call("POST", "/movefile?path=" + UrlUtil.urlEncode(a) + "&parentId=" + UrlUtil.urlEncode(a + "x"), null, null).code);
        assertEquals(409, call("POST", "/createfolder?parentId=" + UrlUtil.urlEncode(docs.getPath()) + "&name=sub", null, null).code);
        assertEquals(404, post("/prefilepack", new Gson().toJson(Arrays.asList(a + "x"))).code);
        assertEquals(400, post("/deletefile", "not json").code);
        // An upload sent as a URL-encoded form instead of multipart answers 400.
        assertEquals(400, call("POST", "/fileupload", "application/x-www-form-urlencoded", new byte[0]).code);
        assertTrue(new File(a).exists());
    }

    /**
     * Builds the listing body with every value as a JSON string; for example, list("/", 0, 10)
     * gives {"parentId":"/","start":"0","count":"10"}. parentId is inserted unescaped, so it must
     * not contain quotes or backslashes.
     */
    private static String list(String parentId, int start, int count) {
        return "{\"parentId\":\"" + parentId + "\",\"start\":\"" + start + "\",\"count\":\"" + count + "\"}";
    }

    /**
     * Collects each entry's fileName in the order of the answer; a null array gives an empty list.
     */
    private static List<String> names(JsonArray files) {
        List<String> names = new ArrayList<>();
        for (int i = 0; files != null && i < files.size(); i++) {
            names.add(files.get(i).getAsJsonObject().get("fileName").getAsString());
        }
        return names;
    }

    /**
     * The answer body must be a JSON object, or getAsJsonObject throws.
     */
    private static JsonObject json(Answer answer) {
        return MediaHttp.json(answer).getAsJsonObject();
    }

    /**
     * Sends a multipart upload with a single parentId field alongside the file.
     */
    private static Answer upload(String path, String parentId, String fileName, byte[] data) throws IOException {
        return MediaHttp.upload(path, Collections.singletonMap("parentId", parentId), fileName, data);
    }

    /**
     * Writes the text as UTF-8 through MediaHttp.write.
     */
    private static void write(File file, String text) throws IOException {
        MediaHttp.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
