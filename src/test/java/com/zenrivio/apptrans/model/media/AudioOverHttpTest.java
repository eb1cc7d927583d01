package com.zenrivio.apptrans.model.media;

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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The audio and ringtone routes (AudioModel, RingtoneModel) through the phone's running HTTP
 * server, with the media store stand-in indexing the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioOverHttpTest {
    private File storage;
    private File album;

    @Before
    public void setUp() throws Exception {
        startPhone();
        storage = Environment.getExternalStorageDirectory();
        album = new File(storage, "Music/Album");
        write(new File(album, "a.wav"), wav(800));
        write(new File(album, "b.wav"), wav(1600));
    }

    @Test
    public void listsUploadsDetailsAndDeletesSongs() throws Exception {
        JsonArray albums = json(post("/audioalbumlist", "")).getAsJsonArray();
        assertEquals(1, albums.size());
        JsonObject folder = albums.get(0).getAsJsonObject();
        assertEquals("Album", folder.get("name").getAsString());
        String albumId = folder.get("albumId").getAsString();
        assertEquals(album.getPath(), albumId);

        JsonObject uploaded = json(upload("/audioupload", Collections.singletonMap("albumId", albumId), "c.wav", wav(400))).getAsJsonObject();
        assertEquals(new File(album, "c.wav").getPath(), uploaded.get("path").getAsString());
        JsonArray songs = page("/audiolist", albumId, 0, 10).getAsJsonObject().getAsJsonArray("dataList");
        assertEquals(Arrays.asList("a.wav", "b.wav", "c.wav"), values(songs, "name"));

        JsonObject c = null;
        for (int i = 0; i < songs.size(); i++) {
            if ("c.wav".equals(songs.get(i).getAsJsonObject().get("name").getAsString())) {
                c = songs.get(i).getAsJsonObject();
            }
        }
        // 400 samples at 8 kHz, as the WAV's header gives it
        assertEquals(50, c.get("duration").getAsLong());
        String id = c.get("id").getAsString();
        JsonObject detail = json(get("/audiodetail?id=" + id)).getAsJsonObject();
        assertEquals(new File(album, "c.wav").getPath(), detail.get("url").getAsString());
        assertEquals(44 + 800, detail.get("size").getAsLong());
        assertNull(detail.get("genre"));
        // an untagged song has no cover
        assertEquals(404, get(c.get("thumbnailUrl").getAsString()).code);

        assertEquals("[\"" + id + "\"]", post("/deleteaudio", "[\"" + id + "\"]").text());
        assertFalse(new File(album, "c.wav").exists());
        assertEquals(2, page("/audiolist", albumId, 0, 10).getAsJsonObject().getAsJsonArray("dataList").size());
    }

    @Test
    public void pagesCountsAndErasesSongs() throws Exception {
        String albumId = json(post("/audioalbumlist", "")).getAsJsonArray().get(0).getAsJsonObject().get("albumId").getAsString();
        JsonObject first = page("/audiolist", albumId, 0, 1).getAsJsonObject();
        assertEquals(1, first.get("start").getAsInt());
        JsonObject past = page("/audiolist", albumId, 3, 1).getAsJsonObject();
        assertEquals(0, past.getAsJsonArray("dataList").size());
        assertEquals(-1, past.get("start").getAsInt());

        JsonObject eigenvalue = json(get("/audioeigenvalue")).getAsJsonObject();
        assertEquals(2, eigenvalue.get("count").getAsInt());
        assertEquals(2 * 44 + 2 * 2400, eigenvalue.get("size").getAsLong());
        assertEquals("{\"result\":\"ok\",\"type\":\"audio\"}", post("/eraseaudio", "").text());
        assertFalse(new File(album, "a.wav").exists());
        assertEquals(0, page("/audiolist", "", 0, 10).getAsJsonObject().getAsJsonArray("dataList").size());
    }

    @Test
    public void listsTheRingtones() throws Exception {
        File ring = write(new File(storage, "Ringtones/ring.wav"), wav(80));
        JsonArray ringtones = json(get("/ringtonelist")).getAsJsonArray();
        assertEquals(1, ringtones.size());
        JsonObject ringtone = ringtones.get(0).getAsJsonObject();
        assertEquals(ring.getPath(), ringtone.get("data").getAsString());
        assertTrue(ringtone.get("exist").getAsBoolean());
        assertEquals(200, get(ringtone.get("downloadUrl").getAsString()).code);
    }

    @Test
    public void errorAnswers() throws Exception {
        assertEquals(404, get("/audiodetail?id=999999").code);
        assertEquals(404, get("/audiodetail").code);
        assertEquals(400, post("/audiolist", "").code);
        assertEquals(400, post("/preaudiopack", "[]").code);
        assertEquals(404, get(new File(album, "none.wav").getPath() + "?filetype=audio").code);
        assertTrue(new File(album, "a.wav").exists());
    }
}
