package com.zenrivio.apptrans.model.media;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static com.zenrivio.apptrans.model.media.MediaHttp.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The video routes (VideoModel) through the phone's running HTTP server, with the media store
 * stand-in indexing the phone's storage and the media decoder stand-in reading the videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosOverHttpTest {
    private File clips;

    @Before
    public void setUp() throws Exception {
        startPhone();
        clips = new File(Environment.getExternalStorageDirectory(), "Movies/Clips");
        write(new File(clips, "one.mp4"), new byte[]{1, 2, 3});
        write(new File(clips, "two.mp4"), new byte[]{4, 5});
    }

    @Test
    public void listsUploadsPlaysPreviewsAndDeletesVideos() throws Exception {
        JsonArray albums = json(post("/videoalbumlist", "")).getAsJsonArray();
        assertEquals(1, albums.size());
        JsonObject album = albums.get(0).getAsJsonObject();
        assertEquals("Clips", album.get("name").getAsString());
        assertEquals(2, album.get("count").getAsInt());
        String albumId = album.get("albumId").getAsString();

        byte[] video = mp4(8, 6, 2500);
        JsonObject uploaded = json(upload("/videoupload", Collections.singletonMap("albumId", albumId), "three.mp4", video)).getAsJsonObject();
        String path = uploaded.get("path").getAsString();
        assertEquals(new File(clips, "three.mp4").getPath(), path);
        JsonObject page = page("/videolist", albumId, 0, 2).getAsJsonObject();
        assertEquals(2, page.get("start").getAsInt());
        JsonArray rest = page("/videolist", albumId, 2, 2).getAsJsonObject().getAsJsonArray("dataList");
        page.getAsJsonArray("dataList").addAll(rest);
        assertEquals(Arrays.asList("one.mp4", "three.mp4", "two.mp4"), values(page.getAsJsonArray("dataList"), "name"));

        Answer played = get("/playvideo?path=" + path);
        assertEquals("video/mp4", played.type);
        assertArrayEquals(video, played.body);

        // the video's length and frame size as its header gives them
        assertEquals(2500, row(page.getAsJsonArray("dataList"), path).get("duration").getAsLong());
        Answer preview = get(row(page.getAsJsonArray("dataList"), path).get("thumbnailUrl").getAsString());
        assertEquals("image/jpeg", preview.type);
        assertEquals(8, BitmapFactory.decodeByteArray(preview.body, 0, preview.body.length).getWidth());

        String id = row(page.getAsJsonArray("dataList"), path).get("id").getAsString();
        assertEquals("[\"" + id + "\"]", post("/deletevideo", "[\"" + id + "\"]").text());
        assertFalse(new File(path).exists());
        assertEquals(2, json(get("/vedioeigenvalue")).getAsJsonObject().get("count").getAsInt());
    }

    @Test
    public void errorAnswers() throws Exception {
        String one = new File(clips, "one.mp4").getPath();
        assertEquals(404, get(one + "?filetype=video").code);
        assertEquals(404, get("/playvideo?path=" + one + "x").code);
        assertEquals(400, post("/videolist", "{\"start\":\"0\",\"count\":\"0\"}").code);
        assertEquals(404, post("/prevideopack", "[\"999999\"]").code);
    }

    private static JsonObject row(JsonArray rows, String path) {
        for (int i = 0; i < rows.size(); i++) {
            if (path.equals(rows.get(i).getAsJsonObject().get("url").getAsString())) {
                return rows.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError(path);
    }
}
