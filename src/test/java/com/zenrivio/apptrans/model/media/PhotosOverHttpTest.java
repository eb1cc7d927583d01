package com.zenrivio.apptrans.model.media;

import android.graphics.Color;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.zenrivio.apptrans.model.media.MediaHttp.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The photo routes (PhotoModel) through the phone's running HTTP server, with the media store
 * stand-in indexing the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosOverHttpTest {
    private File storage;
    private File trip;

    @Before
    public void setUp() throws Exception {
        startPhone();
        storage = Environment.getExternalStorageDirectory();
        trip = new File(storage, "Pictures/Trip");
        write(new File(storage, "DCIM/Camera/a.png"), png(Color.RED));
        write(new File(trip, "b.png"), png(Color.GREEN));
        write(new File(trip, "c.png"), png(Color.BLUE));
    }

    @Test
    public void listsUploadsPreviewsAndDeletesPhotos() throws Exception {
        JsonArray albums = json(post("/photoalbumlist", "")).getAsJsonArray();
        assertEquals(2, albums.size());
        assertEquals("Camera", albums.get(0).getAsJsonObject().get("name").getAsString());
        JsonObject tripAlbum = albums.get(1).getAsJsonObject();
        assertEquals("Trip", tripAlbum.get("name").getAsString());
        assertEquals(2, tripAlbum.get("count").getAsInt());
        String albumId = tripAlbum.get("albumId").getAsString();

        byte[] photo = png(Color.YELLOW);
        JsonObject uploaded = json(upload("/photoupload", Collections.singletonMap("albumId", albumId), "d.png", photo)).getAsJsonObject();
        assertEquals(new File(trip, "d.png").getPath(), uploaded.get("path").getAsString());
        JsonArray photos = page("/photolist", albumId, 0, 10).getAsJsonObject().getAsJsonArray("dataList");
        assertEquals(Arrays.asList("b.png", "c.png", "d.png"), values(photos, "name"));

        JsonObject d = find(photos, "d.png");
        Answer preview = get(d.get("thumbnailUrl").getAsString());
        assertEquals("image/png", preview.type);
        assertArrayEquals(photo, preview.body);

        String id = d.get("id").getAsString();
        assertEquals("[\"" + id + "\"]", post("/deletephoto", "[\"" + id + "\"]").text());
        assertFalse(new File(trip, "d.png").exists());
        assertEquals(2, page("/photolist", albumId, 0, 10).getAsJsonObject().getAsJsonArray("dataList").size());
        // a photo erased from the disk leaves the media store too
        assertTrue(new File(storage, "DCIM/Camera/a.png").delete());
        assertEquals(Arrays.asList("Trip"), values(json(post("/photoalbumlist", "")).getAsJsonArray(), "name"));
    }

    @Test
    public void pagesAPhotoListOnToItsEnd() throws Exception {
        write(new File(trip, "e.png"), png(Color.BLACK));
        String albumId = albumId("Trip");
        JsonObject first = page("/photolist", albumId, 0, 2).getAsJsonObject();
        assertEquals(2, first.getAsJsonArray("dataList").size());
        assertEquals(2, first.get("start").getAsInt());
        JsonObject last = page("/photolist", albumId, 2, 2).getAsJsonObject();
        assertEquals(1, last.getAsJsonArray("dataList").size());
        assertEquals(-1, last.get("start").getAsInt());
        JsonObject past = page("/photolist", albumId, 5, 2).getAsJsonObject();
        assertEquals(0, past.getAsJsonArray("dataList").size());
        assertEquals(-1, past.get("start").getAsInt());
    }

    @Test
    public void createsFillsAndDeletesAnAlbum() throws Exception {
        JsonObject created = json(post("/createalbum?parentNode=Party", "")).getAsJsonObject();
        assertEquals("Party", created.get("name").getAsString());
        File party = new File(json(upload("/photoupload", Collections.singletonMap("parentNode", "Party"), "p.png", png(Color.CYAN)))
                .getAsJsonObject().get("folder").getAsString());
        assertEquals("Party", party.getName());

        String albumId = albumId("Party");
        assertEquals(1, json(post("/deletealbum?albumId=" + albumId, "")).getAsJsonObject().get("count").getAsInt());
        assertFalse(party.exists());
        JsonObject gone = page("/photolist", albumId, 0, 10).getAsJsonObject();
        assertEquals(0, gone.getAsJsonArray("dataList").size());
        assertEquals(404, post("/deletealbum?albumId=" + albumId, "").code);
    }

    @Test
    public void packsCountsAndErasesPhotos() throws Exception {
        JsonArray photos = page("/photolist", albumId("Trip"), 0, 10).getAsJsonObject().getAsJsonArray("dataList");
        String ids = "[\"" + photos.get(0).getAsJsonObject().get("id").getAsString() + "\",\"" + photos.get(1).getAsJsonObject().get("id").getAsString() + "\"]";
        String guid = json(post("/prephotopack", ids)).getAsJsonObject().get("guid").getAsString();
        Answer zip = get("/photopack?guid=" + guid);
        assertEquals("application/zip", zip.type);
        Map<String, Integer> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), read(in).length);
            }
        }
        assertEquals((Integer) (int) new File(trip, "b.png").length(), entries.get("b.png"));
        assertTrue(entries.containsKey("c.png"));

        JsonObject eigenvalue = json(get("/photoeigenvalue")).getAsJsonObject();
        assertEquals(3, eigenvalue.get("count").getAsInt());
        long size = new File(trip, "b.png").length() + new File(trip, "c.png").length() + new File(storage, "DCIM/Camera/a.png").length();
        assertEquals(size, eigenvalue.get("size").getAsLong());

        assertEquals("{\"result\":\"ok\",\"type\":\"photo\"}", post("/erasephoto", "").text());
        assertFalse(new File(trip, "b.png").exists());
        assertEquals(0, json(get("/photoeigenvalue")).getAsJsonObject().get("count").getAsInt());
        assertEquals(0, json(post("/photoalbumlist", "")).getAsJsonArray().size());
    }

    @Test
    public void errorAnswers() throws Exception {
        String albumId = albumId("Trip");
        assertEquals(400, post("/photolist?albumId=" + albumId, "{\"start\":\"x\",\"count\":\"2\"}").code);
        assertEquals(400, post("/deletephoto", "not json").code);
        assertEquals(404, post("/prephotopack", "[\"999999\"]").code);
        assertEquals(404, get("/photopack?guid=none").code);
        assertEquals(404, get(new File(trip, "none.png").getPath() + "?filetype=image").code);
        assertEquals(400, post("/createalbum", "").code);
        assertEquals(400, call("POST", "/photoupload", "application/x-www-form-urlencoded", new byte[0]).code);
        assertEquals(0, page("/photolist", "no-such-album", 0, 10).getAsJsonObject().getAsJsonArray("dataList").size());
        assertTrue(new File(trip, "b.png").exists());
    }

    private static String albumId(String name) throws Exception {
        return find(json(post("/photoalbumlist", "")).getAsJsonArray(), name).get("albumId").getAsString();
    }

    private static JsonObject find(JsonArray array, String name) {
        for (JsonElement element : array) {
            if (name.equals(element.getAsJsonObject().get("name").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not in " + array);
    }
}
