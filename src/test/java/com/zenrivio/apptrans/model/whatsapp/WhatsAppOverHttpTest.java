/*
 * Tests the messenger backup and restore routes by sending real HTTP requests through MediaHttp to
 * the phone server started in setUp. setUp installs the messenger's packages and private folder
 * plus a contacts provider, then writes media under external storage: an image and a video in the
 * personal Media folder and one image in the business one. Each test writes the Databases or
 * private files it needs and reads the answers through object and names, which parse the body as
 * JSON. Routes under /business read the business folder and package; the same paths without the
 * prefix read the personal ones.
 */
package com.zenrivio.apptrans.model.whatsapp;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.host.ContactsProviderStandIn;
import com.zenrivio.host.MessengerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static com.zenrivio.apptrans.model.media.MediaHttp.get;
import static com.zenrivio.apptrans.model.media.MediaHttp.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messenger's backup and restore routes through the phone's running server. MessengerStandIn
 * plays the messenger's packages and private folder; its Media and Databases folders are written
 * here.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppOverHttpTest {
    private File storage;
    private File phoneRoot;

    @Before
    public void setUp() throws Exception {
        // install returns the root under which the private folder is laid out; the sign-in test
        // writes its database below it.
        phoneRoot = MessengerStandIn.install();
        ContactsProviderStandIn.install();
        // Every get, post and upload below goes to this running server.
        MediaHttp.startPhone();
        storage = Environment.getExternalStorageDirectory();
        // Files are split across the two folders so each list route can be checked to return its
        // own folder only; only the names are compared.
        write(new File(storage, "WhatsApp/Media/WhatsApp Images/IMG-1.jpg"), new byte[10]);
        write(new File(storage, "WhatsApp/Media/WhatsApp Video/VID-1.mp4"), new byte[20]);
        write(new File(storage, "WhatsApp Business/Media/WhatsApp Images/IMG-B.jpg"), new byte[5]);
    }

    @Test
    public void backupListsMediaAndSendsTheNewestBackupDatabase() throws Exception {
        // The old and new list routes give the same two names in the same order, and the business
        // image appears in neither.
        assertEquals(Arrays.asList("IMG-1.jpg", "VID-1.mp4"), names("/whatsappmedialist"));
        assertEquals(Arrays.asList("IMG-1.jpg", "VID-1.mp4"), names("/newwhatsappmedialist"));
        assertEquals(Collections.singletonList("IMG-B.jpg"), names("/business/whatsappmedialist"));
        JsonObject type = object("/business/whatsapptype");
        // The type route answers from the installed business package: its name, an installed flag
        // and its version name.
        assertEquals("com.fwhatsapp.w4b", type.get("packageName").getAsString());
        assertTrue(type.get("installed").getAsBoolean());
        assertEquals("2.24", type.get("versionName").getAsString());

        // No database file exists yet, so no backup is reported.
        assertFalse(object("/whatsappisbackup").get("backup").getAsBoolean());
        // This backdates the plain database so that the dated copy written next is newer. The
        // route must report the newest file by modification time, and /whatsappbackup must stream
        // that file's four bytes.
        write(new File(storage, "WhatsApp/Databases/msgstore.db.crypt12"), new byte[3]).setLastModified(1000000000000L);
        write(new File(storage, "WhatsApp/Databases/msgstore-2024-05-01.1.db.crypt12"), new byte[]{1, 2, 3, 4});
        JsonObject backup = object("/whatsappisbackup");
        assertTrue(backup.get("backup").getAsBoolean());
        assertEquals("msgstore-2024-05-01.1.db.crypt12", backup.getAsJsonObject("file").get("fileName").getAsString());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, get("/whatsappbackup").body);
    }

    @Test
    public void checksSignInAndPrivateFolder() throws Exception {
        // Sign-in is judged by the database in the private folder: false before it is written,
        // true after.
        assertFalse(object("/checkwhatsapplogin").get("login").getAsBoolean());
        write(new File(phoneRoot, "data/data/com.fwhatsapp/databases/msgstore.db"), new byte[8]);
        assertTrue(object("/checkwhatsapplogin").get("login").getAsBoolean());
        assertTrue(object("/checkwhatsappstoragepermmsion").get("permission").getAsBoolean());
        assertTrue(object("/business/checkwhatsapprestore").get("restore").getAsBoolean());

        // Removing only the personal package turns installed and restore to false on the routes
        // without the prefix.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.fwhatsapp");
        assertFalse(object("/whatsapptype").get("installed").getAsBoolean());
        assertFalse(object("/checkwhatsapprestore").get("restore").getAsBoolean());
    }

    @Test
    public void restoreWritesBackupDatabaseAndMediaThenBuildsContactsAndMediaData() throws Exception {
        // An existing three-byte database is replaced by the two uploaded bytes rather than added
        // to.
        write(new File(storage, "WhatsApp/Databases/msgstore.db.crypt12"), new byte[3]);
        assertEquals(200, MediaHttp.upload("/googlebackupinsert", Collections.emptyMap(), "backup.bin", new byte[]{7, 7}).code);
        assertArrayEquals(new byte[]{7, 7}, Files.readAllBytes(new File(storage, "WhatsApp/Databases/msgstore.db.crypt12").toPath()));

        // The path parameter places the upload under external storage at that path, and fileId
        // answers with the full saved path.
        JsonObject restored = MediaHttp.json(MediaHttp.upload("/newwhatsappmedialist",
                Collections.singletonMap("path", "/WhatsApp/Media/WhatsApp Images/IMG-2.jpg"), "IMG-2.jpg", new byte[6])).getAsJsonObject();
        assertEquals(new File(storage, "WhatsApp/Media/WhatsApp Images/IMG-2.jpg").getPath(), restored.get("fileId").getAsString());
        // Three matches the two personal media files from setUp plus the image just restored, with
        // the business image left out.
        assertEquals(3, object("/buildwhatsappmediadata").get("count").getAsInt());

        // One contact with a display name and one phone number, in the JSON keys the route parses,
        // spelled as the code spells them.
        String ann = "[{\"displayname\":{\"value\":\"Ann\"},\"phoneData\":[{\"value\":\"+1 555 0100\",\"labletype\":2}]}]";
        // The count is the number of contacts built; /whatsappcontact then returns them in the
        // same shape.
        assertEquals(1, MediaHttp.json(MediaHttp.post("/buildwhatsappcontacts", ann)).getAsJsonObject().get("count").getAsInt());
        JsonObject contact = MediaHttp.json(get("/whatsappcontact")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Ann", contact.getAsJsonObject("displayname").get("value").getAsString());
    }

    @Test
    public void errorAnswers() throws Exception {
        // 404 when no backup database exists; 400 for a body with no file and for JSON that does
        // not parse.
        assertEquals(404, get("/whatsappbackup").code);
        assertEquals(400, MediaHttp.post("/googlebackupinsert", "{}").code);
        assertEquals(400, MediaHttp.post("/buildwhatsappcontacts", "{").code);
    }

    /**
     * Fails if the body is not a JSON object.
     */
    private static JsonObject object(String path) throws Exception {
        return MediaHttp.json(get(path)).getAsJsonObject();
    }

    /**
     * Collects each element's fileName in answer order, so the checks above also test ordering.
     */
    private static java.util.List<String> names(String path) throws Exception {
        return MediaHttp.values(MediaHttp.json(get(path)).getAsJsonArray(), "fileName");
    }
}
