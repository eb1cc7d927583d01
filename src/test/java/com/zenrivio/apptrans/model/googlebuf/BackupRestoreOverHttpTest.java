/*
 * Checks that each kind of data the phone backs up over HTTP comes back after a reset and a
 * restore. setUp installs ContactsProviderStandIn, RowProviderStandIn and ActivitiesStandIn,
 * starts the phone, grants every permission in PERMISSIONS and gives the app the default SMS role.
 * Data is put in place through the content resolver, the app's OperaDb classes or the app's own
 * routes. It is then read back as an IMBDevice protocol buffer from the kind's /backup route,
 * wiped through /reset and uploaded to /restore, whose answer is a JSON array holding a key and a
 * value for each item. Tests that take away permissions or the SMS role run the request on another
 * thread with async and answer the screens it opens, which they find through started.
 */
package com.zenrivio.apptrans.model.googlebuf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Relation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBAlbum;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBApp;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBCalendarAccount;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBContact;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBInfo;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBMedia;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBSMSChat;
import com.zenrivio.apptrans.bean.CalendarBean;
import com.zenrivio.apptrans.bean.CallLogBean;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.db.CalendarEventOperaDb;
import com.zenrivio.apptrans.db.CalendarOperaDb;
import com.zenrivio.apptrans.db.CallLogOperaDb;
import com.zenrivio.apptrans.db.ContactOperaDb;
import com.zenrivio.apptrans.view.activity.DialogActivity;
import com.zenrivio.apptrans.view.activity.PermissionActivity;
import com.zenrivio.host.ActivitiesStandIn;
import com.zenrivio.host.ContactsProviderStandIn;
import com.zenrivio.host.RowProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static com.zenrivio.apptrans.model.media.MediaHttp.*;
import static com.zenrivio.apptrans.model.message.MessagesOverHttpTest.smsRole;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup (BackupModel), restore (RestoreModel) and reset (FactoryResetModel) through the phone's
 * running HTTP server: a kind backed up, reset and restored from its stream comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreOverHttpTest {
    /**
     * Granted in setUp and denied by the refusal tests; the list covers storage, camera, contacts,
     * call log, SMS reading and calendar.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    /**
     * Fixed bytes stored as the contact photo and compared byte for byte after the backup and
     * after the restore.
     */
    private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
    /**
     * The application and its external storage directory, read once for each test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    /**
     * Each test starts with all PERMISSIONS granted and the app holding the default SMS role, set
     * through smsRole.
     */
    @Before
    public void setUp() throws Exception {
        ContactsProviderStandIn.install();
        RowProviderStandIn.install();
        ActivitiesStandIn.install();
        startPhone();
        shadowOf(app).grantPermissions(PERMISSIONS);
        smsRole("setDefaultSMSApp");
    }

    @Test
    public void contactsComeBack() throws Exception {
        new ContactOperaDb().insert(contact("Alice Smith"), PHOTO, false);
        // The backup is taken before the reset, so the stream still holds the contact that the
        // reset removes.
        byte[] stream = backUpAndReset("contact");
        IMBContact saved = IMBDevice.parseFrom(stream).getContact(0);
        assertEquals("Alice Smith", saved.getCFullName().getValue());
        // The relation's custom label survives the backup.
        assertEquals("Coach", saved.getCRelation(0).getLabel());
        assertArrayEquals(PHOTO, saved.getCHeadImage().getData().toByteArray());
        assertEquals(0, new ContactOperaDb().queryAll().size());

        // A plain restore, in which every item must answer success.
        restore("contact", stream, false);
        ContactBean back = new ContactOperaDb().queryAll().get(0);
        assertEquals("+1 555 0100", back.getPhoneData().get(0).getValue());
        assertEquals("Coach", back.getRelationData().get(0).getLable());
        // The photo is read back through the restored contact's new id.
        assertArrayEquals(PHOTO, new ContactOperaDb().readContactImageHead("" + back.getId()));
    }

    @Test
    public void messagesComeBack() throws Exception {
        // The message is inserted through the app's own route; json only checks that the answer
        // parses.
        json(post("/insertmessage", "{\"recipients\":[\"+1 555 0100\"],\"messageList\":[{\"smsType\":0,\"type\":1,"
                + "\"address\":\"+1 555 0100\",\"body\":\"Hello\",\"date\":1700000000000,\"read\":1}]}"));
        byte[] stream = backUpAndReset("message");
        IMBSMSChat chat = IMBDevice.parseFrom(stream).getSmsChat(0);
        assertEquals("+1 555 0100", chat.getChatPhone(0).getPhoneName());
        assertEquals("Hello", chat.getSmsMessage(0).getMName());
        // After the reset, /message/list is an empty array.
        assertEquals(0, json(get("/message/list")).getAsJsonArray().size());

        restore("message", stream, false);
        JsonArray threads = json(get("/message/list")).getAsJsonArray();
        String sms = threads.get(0).getAsJsonObject().getAsJsonArray("messageList").get(0).toString();
        assertTrue(sms, sms.contains("\"body\":\"Hello\"") && sms.contains("\"date\":1700000000000"));
        // a later backup reads the messages as they are then, not those the first one cached
        json(post("/insertmessage", "{\"recipients\":[\"+1 555 0100\"],\"messageList\":[{\"smsType\":0,\"type\":1,"
                + "\"address\":\"+1 555 0100\",\"body\":\"Again\",\"date\":1700000001000,\"read\":1}]}"));
        assertTrue(IMBDevice.parseFrom(get("/backup/message").body).toString().contains("Again"));
    }

    @Test
    public void callLogAndCalendarComeBack() throws Exception {
        // Two outgoing calls, number 100 at date 1000 and number 200 at date 2000, each with
        // duration 60.
        for (long date : new long[]{1000, 2000}) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, date == 1000 ? "100" : "200");
            call.put(CallLog.Calls.DATE, date);
            call.put(CallLog.Calls.DURATION, 60);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }
        ContentValues home = new ContentValues();
        home.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Home");
        home.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@home.example");
        home.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        // The new calendar's id comes from the URI that the insert returns, and it ties the event
        // to that calendar.
        long calendar = ContentUris.parseId(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, home));
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendar);
        event.put(CalendarContract.Events.TITLE, "Dentist");
        event.put(CalendarContract.Events.DTSTART, 3000);
        event.put(CalendarContract.Events.DTEND, 4000);
        app.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

        // The call log and the calendar are each backed up and reset before either is restored, so
        // both restores start from empty tables.
        byte[] callLog = backUpAndReset("calllog");
        assertEquals(2, IMBDevice.parseFrom(callLog).getCallContactCount());
        assertTrue(new CallLogOperaDb().queryAll().isEmpty());
        byte[] calendars = backUpAndReset("calendar");
        IMBCalendarAccount account = IMBDevice.parseFrom(calendars).getAccount(0);
        assertEquals("me@home.example", account.getCaAccountName());
        assertEquals("Dentist", account.getEvent(0).getEName());
        assertTrue(new CalendarOperaDb().queryAll().isEmpty());

        restore("calllog", callLog, false);
        List<String> calls = new ArrayList<>();
        for (CallLogBean bean : new CallLogOperaDb().queryAll()) {
            calls.add(bean.getNumber() + " " + bean.getDate() + " " + bean.getDuration() + " " + bean.getType());
        }
        // Each row reads number, date, duration and type; the newer call comes first, and 2 is
        // CallLog.Calls.OUTGOING_TYPE.
        assertEquals(Arrays.asList("200 2000 60 2", "100 1000 60 2"), calls);
        restore("calendar", calendars, false);
        // Merged, the restored calendar is reused and not added again.
        restore("calendar", calendars, true);
        // After one plain restore and one merged restore, a single calendar is left.
        List<CalendarBean> back = new CalendarOperaDb().queryAll();
        assertEquals(1, back.size());
        assertEquals("Home", back.get(0).getDisplayName());
        // The event's start time is read through the restored calendar's id.
        assertEquals(3000, new CalendarEventOperaDb().queryAll((int) back.get(0).getId()).get(0).getDtstart());
    }

    /** Photos and the device info are backed up; a photo comes back through /restore/file. */
    @Test
    public void photosAndInfo() throws Exception {
        // The red image's bytes are kept so they can be compared with the restored file.
        byte[] red = png(Color.RED);
        write(new File(storage, "DCIM/Camera/a.png"), red);
        write(new File(storage, "Pictures/My Trip/b.png"), png(Color.GREEN));
        List<String> albums = new ArrayList<>();
        // Each album is summed up as its name, its parent folder and its first photo's name; both
        // the Camera folder and the Pictures subfolder become albums named after themselves.
        for (IMBAlbum album : IMBDevice.parseFrom(get("/backup/photo").body).getAlbumList()) {
            albums.add(album.getAName() + " " + album.getAParent() + " " + album.getPhoto(0).getPName());
        }
        assertEquals(Arrays.asList("Camera " + storage + "/DCIM/Camera a.png",
                "My Trip " + storage + "/Pictures/My Trip b.png"), albums);

        IMBInfo info = IMBDevice.parseFrom(get("/backup/info").body).getInfo();
        assertEquals(Build.MODEL, info.getDevModel());
        assertEquals(storage.getAbsolutePath(), info.getStorage(0).getStorageRootPath());

        // The given path is relative, and the file lands at that same relative path under the
        // AppTrans folder in storage; the answer text holds "save ok".
        String answer = json(upload("/restore/file", Collections.singletonMap("path", "DCIM/Camera/a.png"), "a.png", red)).toString();
        File restored = new File(storage, "AppTrans/DCIM/Camera/a.png");
        assertTrue(answer, answer.contains("save ok"));
        assertArrayEquals(red, Files.readAllBytes(restored.toPath()));
    }

    /** The restore file path: no drive, no hidden folders, a new name unless merged. */
    @Test
    public void restoreFilePathAndMerge() throws Exception {
        // Worked example: the path loses its drive, its backslashes become folders and the leading
        // dot of .notes is dropped, so the file goes to AppTrans/Users/me/notes/n.txt under
        // storage.
        Map<String, String> path = Collections.singletonMap("path", "C:\\Users\\me\\.notes\\n.txt");
        File folder = new File(storage, "AppTrans/Users/me/notes");
        upload("/restore/file", path, "n.txt", "one".getBytes());
        upload("/restore/file", path, "n.txt", "two".getBytes());
        Map<String, String> merged = new HashMap<>(path);
        merged.put("merge", "true");
        upload("/restore/file", merged, "n.txt", "three".getBytes());
        // Unmerged, the second upload is saved as n(1).txt; merged, the third replaces n.txt, so
        // n.txt holds three and n(1).txt holds two.
        assertEquals("three", new String(Files.readAllBytes(new File(folder, "n.txt").toPath())));
        assertEquals("two", new String(Files.readAllBytes(new File(folder, "n(1).txt").toPath())));

        // A merged restore keeps a contact of the same name; a plain one adds it again.
        new ContactOperaDb().insert(contact("Alice Smith"), null, false);
        // Backed up without a reset, so the contact still exists when the stream is restored.
        byte[] stream = get("/backup/contact").body;
        restore("contact", stream, true);
        assertEquals(1, new ContactOperaDb().queryAll().size());
        restore("contact", stream, false);
        assertEquals(2, new ContactOperaDb().queryAll().size());
    }

    /** Without the permissions a reset waits for the user to grant them; errors are answered. */
    @Test
    public void refusalsAndErrors() throws Exception {
        // A file part that does not parse as a backup stream answers an empty array, while a POST
        // with no file at all answers 500.
        assertEquals("[]", json(upload("/restore/contact", Collections.emptyMap(), "contact", "not a stream".getBytes())).toString());
        assertEquals(500, post("/restore/contact", "").code);

        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "100");
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        shadowOf(app).denyPermissions(PERMISSIONS);
        // With permissions denied, a backup does not wait and answers 500.
        assertEquals(500, get("/backup/calendar").code);
        // Without permissions a reset blocks until they are granted, so it runs on another thread
        // while this one waits for PermissionActivity.
        CompletableFuture<Answer> reset = async(() -> post("/reset/calllog", ""));
        started(PermissionActivity.class);
        // The reset is still pending after the permission screen has opened.
        assertFalse(reset.isDone());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Granting the permissions lets the pending reset finish, here within 20 seconds.
        assertEquals(200, reset.get(20, TimeUnit.SECONDS).code);
        assertTrue(new CallLogOperaDb().queryAll().isEmpty());
    }

    /** A restore answers, each item failed, when the user declines the permissions or the default SMS app. */
    @Test
    public void declinedRestoreAnswers() throws Exception {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "100");
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // The backup is taken while the permissions are still granted.
        byte[] callLog = get("/backup/calllog").body;
        shadowOf(app).denyPermissions(PERMISSIONS);
        CompletableFuture<Answer> restore = async(() -> upload("/restore/calllog", Collections.emptyMap(), "calllog", callLog));
        // The permission screen is built from the intent the app started, then given a result for
        // request code 1.
        Robolectric.buildActivity(PermissionActivity.class, started(PermissionActivity.class)).create().get()
                .onRequestPermissionsResult(1, PERMISSIONS, new int[PERMISSIONS.length]);
        // The single call is reported under its number, with the value failed.
        assertEquals("[{\"key\":\"100\",\"value\":\"failed\"}]", json(restore.get(20, TimeUnit.SECONDS)).toString());

        shadowOf(app).grantPermissions(PERMISSIONS);
        json(post("/insertmessage", "{\"recipients\":[\"200\"],\"messageList\":[{\"smsType\":0,\"type\":1,"
                + "\"address\":\"200\",\"body\":\"Hi\",\"date\":1700000000000,\"read\":1}]}"));
        byte[] messages = get("/backup/message").body;
        // smsRole with resetDefaultSMSApp takes the default SMS role away before the restore.
        smsRole("resetDefaultSMSApp");
        Robolectric.buildActivity(Activity.class).setup();
        restore = async(() -> upload("/restore/message", Collections.emptyMap(), "message", messages));
        // The app first opens DialogActivity, then asks for the default SMS role through a
        // PermissionActivity; cancelling the activity that screen starts makes the restore fail.
        started(DialogActivity.class);
        Intent ask = new Intent(app, PermissionActivity.class).putExtra("permissionKind", "setDefaultSMSApp");
        Activity asking = Robolectric.buildActivity(PermissionActivity.class, ask).create().get();
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // The failed item's key is the thread's recipient list written as a JSON string.
        assertEquals("[{\"key\":\"[\\\"200\\\"]\",\"value\":\"failed\"}]", json(restore.get(20, TimeUnit.SECONDS)).toString());
    }

    @Test
    public void audioAndAppsAreBackedUp() throws Exception {
        // Two audio files, one in an album folder and one directly in Music.
        write(new File(storage, "Music/Album/a.wav"), wav(800));
        write(new File(storage, "Music/b.wav"), wav(1600));
        List<String> songs = new ArrayList<>();
        for (IMBMedia song : IMBDevice.parseFrom(get("/backup/audio").body).getAudioList()) {
            songs.add(song.getMName() + " " + song.getMUrl() + " " + song.getMSize());
        }
        // Sorted because only the set of songs is checked.
        songs.sort(null);
        assertEquals(Arrays.asList("a.wav " + storage + "/Music/Album/a.wav 1644", "b.wav " + storage + "/Music/b.wav 3244"), songs);

        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionName = "2.1";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        // sourceDir and publicSourceDir point at a 4096-byte file, which is the size the backup
        // reports; write returns the file it wrote.
        notes.applicationInfo.sourceDir = notes.applicationInfo.publicSourceDir = write(new File(app.getFilesDir(), "notes.apk"), new byte[4096]).getPath();
        shadowOf(app.getPackageManager()).installPackage(notes);
        Map<String, String> apps = new HashMap<>();
        for (IMBApp saved : IMBDevice.parseFrom(get("/backup/app").body).getAppList()) {
            apps.put(saved.getApPackageName(), saved.getApName() + " " + saved.getApVersionName() + " " + saved.getApSize()
                    + " " + !saved.getApThumbnailData().isEmpty());
        }
        // The fields are the label, the version name, the size and whether a thumbnail was stored.
        assertEquals("Notes 2.1 4096 true", apps.get("com.example.notes"));
        // The app backup covers exactly the packages that /applist?type=user lists.
        assertEquals(new HashSet<>(values(json(get("/applist?type=user")).getAsJsonArray(), "packageName")), apps.keySet());
    }

    /** The request, made on another thread while the test answers the prompts it opens. */
    private static CompletableFuture<Answer> async(Callable<Answer> request) {
        // supplyAsync takes a Supplier, which cannot throw checked exceptions, so a failure is
        // wrapped in a RuntimeException and comes out of get as an ExecutionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return request.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** The next activity the app starts, which must be of the given class. */
    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        // Polls up to 100 times at 50 ms intervals, about five seconds, for the app's next started
        // activity, then checks its class.
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The kind's backup stream, taken before the kind is reset. */
    private static byte[] backUpAndReset(String kind) throws Exception {
        // The backup must answer 200 before the reset runs; json only checks that the reset
        // answered JSON.
        Answer backup = get("/backup/" + kind);
        assertEquals(200, backup.code);
        json(post("/reset/" + kind, ""));
        return backup.body;
    }

    /** Restores the kind from the stream; every item reports success. */
    private static void restore(String kind, byte[] stream, boolean merge) throws Exception {
        // The merge flag goes in a header as the text true or false; the stream is uploaded with
        // the kind as its file name and with no form fields.
        Map<String, String> headers = Collections.singletonMap("merge", "" + merge);
        JsonArray results = json(upload("/restore/" + kind, headers, Collections.emptyMap(), kind, stream)).getAsJsonArray();
        // An empty answer would pass the loop below, so at least one item is required.
        assertFalse(results.size() == 0);
        for (JsonElement result : results) {
            assertEquals(result.toString(), "success", result.getAsJsonObject().get("value").getAsString());
        }
    }

    /**
     * Builds a contact with a display name, one phone number and a custom relation carrying the
     * Coach label that the contact tests look for.
     */
    private static ContactBean contact(String name) {
        ContactBean contact = new ContactBean();
        contact.setDisplayname(value(name, 0, null));
        contact.setPhoneData(Collections.singletonList(value("+1 555 0100", 2, null)));
        contact.setRelationData(Collections.singletonList(value("Bob", Relation.TYPE_CUSTOM, "Coach")));
        return contact;
    }

    /**
     * Fills one label-value entry with its value, its type number and an optional label.
     */
    private static LableValues value(String value, int type, String label) {
        LableValues lableValues = new LableValues();
        lableValues.setValue(value);
        lableValues.setLabletype(type);
        lableValues.setLable(label);
        return lableValues;
    }
}
