package com.zenrivio.apptrans.model.message;

import android.app.Application;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.apptrans.bean.sms.PartEntity;
import com.zenrivio.apptrans.bean.sms.SmsEntity;
import com.zenrivio.apptrans.bean.sms.ThreadsEntity;
import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.host.ActivitiesStandIn;
import com.zenrivio.host.RowProviderStandIn;
import com.zenrivio.protocol.ResponseListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message routes (MessageModel, TestMessageModel) through the phone's running HTTP server,
 * with the telephony provider stand-in holding the phone's messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesOverHttpTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        RowProviderStandIn.install();
        ActivitiesStandIn.install();
        MediaHttp.startPhone();
        smsRole("setDefaultSMSApp");
    }

    @Test
    public void insertListFetchAttachmentDelete() throws Exception {
        assertEquals("{\"result\":true}", post("/insertmessage", thread("+1 555 0100", "Hello", 1700000000), 200));
        ThreadsEntity thread = page("/newmessagelist", 0, 10).getDataList().get(0);
        assertEquals(Arrays.asList("+1 555 0100"), thread.getRecipients());
        assertEquals("Photo", thread.snippet);
        assertEquals(2, thread.message_count);
        SmsEntity sms = thread.getMessageList().get(0);
        SmsEntity mms = thread.getMessageList().get(1);
        assertEquals("Hello", sms.body);
        assertEquals("+1 555 0100", mms.address);
        assertEquals("Look", mms.partList.get(0).text);
        assertEquals("pic.png", mms.partList.get(1).name);

        // The phone received the picture's data with the MMS.
        try (OutputStream out = app.getContentResolver().openOutputStream(Uri.parse("content://mms/part/" + mms.partList.get(1).id))) {
            out.write("PNG picture".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("PNG picture", get(mms.partList.get(1).attachmentUrl, 200));
        assertTrue(get("/getMessageAttachment?partId=999", 500).contains("\"errorCode\":1000"));

        String delete = "{\"mms_ids\":[\"" + mms._id + "\"],\"sms_ids\":[\"" + sms._id + "\",\"999\"],\"threads_ids\":[]}";
        assertEquals(delete.replace(",\"999\"", ""), post("/deletemessage", delete, 200));
        assertEquals("[]", post("/messagelist", "{\"start\":\"0\",\"count\":\"10\"}", 200));
    }

    @Test
    public void pagesThreadsNewestFirst() throws Exception {
        for (int i = 1; i <= 3; i++) {
            post("/insertmessage", thread(i + "00", "to " + i, 1700000000 + i * 3600), 200);
        }
        ResponseListData<ThreadsEntity> first = page("/newmessagelist", 0, 2);
        assertEquals(2, first.getStart());
        assertEquals(Arrays.asList("300"), first.getDataList().get(0).getRecipients());
        ResponseListData<ThreadsEntity> last = page("/newmessagelist", 2, 2);
        assertEquals(-1, last.getStart());
        assertEquals(Arrays.asList("100"), last.getDataList().get(0).getRecipients());
        List<ThreadsEntity> all = gson.fromJson(get("/message/list", 200), new TypeToken<List<ThreadsEntity>>() {
        }.getType());
        assertEquals(3, all.size());
    }

    /** Only the default SMS app may write messages; the erase reports what it could not do. */
    @Test
    public void writesNeedTheDefaultSmsRole() throws Exception {
        post("/insertmessage", thread("100", "kept", 1700000000), 200);
        smsRole("resetDefaultSMSApp");
        assertEquals("{\"surpportSMS\":true,\"defaultSMSApp\":false,\"needResetSMSApp\":true}", get("/isDefaultSMSApp", 200));
        assertEquals("{\"result\":false}", post("/insertmessage", thread("200", "refused", 1700000000), 200));
        assertEquals("{\"errorCode\":500,\"errorStr\":\"internal error\"}", post("/erasemessage", "", 500));
        String all = get("/message/list", 200);
        assertTrue(all, all.contains("kept") && !all.contains("refused"));

        smsRole("setDefaultSMSApp");
        assertEquals("{\"surpportSMS\":true,\"defaultSMSApp\":true,\"needResetSMSApp\":true}", get("/isDefaultSMSApp", 200));
        assertEquals("{\"result\":\"ok\",\"type\":\"message\"}", post("/erasemessage", "", 200));
        assertEquals(0, page("/newmessagelist", 0, 10).getDataList().size());
    }

    @Test
    public void listsAllSmsAndAllMms() throws Exception {
        post("/insertmessage", thread("100", "one", 1700000000), 200);
        post("/insertmessage", thread("200", "two", 1700003600), 200);
        List<String> sms = new ArrayList<>();
        for (SmsEntity message : messages("/allsms")) {
            sms.add(message.smsType + " " + message.address + " " + message.body);
        }
        assertEquals(Arrays.asList("0 200 two", "0 100 one"), sms);
        List<String> mms = new ArrayList<>();
        for (SmsEntity message : messages("/allmms")) {
            mms.add(message.smsType + " " + message.address + " " + message.partList.get(0).text);
        }
        assertEquals(Arrays.asList("1 200 Look", "1 100 Look"), mms);
    }

    /** The desktop uploads the attachment first; the MMS part that names it takes its bytes. */
    @Test
    public void insertedMmsTakesItsUploadedAttachment() throws Exception {
        byte[] picture = MediaHttp.png(Color.BLUE);
        assertEquals(200, MediaHttp.upload("/fileupload", Collections.singletonMap("fileType", "messageAttachMent"), "pic.png", picture).code);
        File uploaded = new File(new CreateAlbum().createapptransChache(), "pic.png");
        assertTrue(uploaded.exists());

        post("/insertmessage", thread("100", "Hello", 1700000000), 200);
        PartEntity part = messages("/allmms").get(0).partList.get(1);
        assertArrayEquals(picture, MediaHttp.get(part.attachmentUrl).body);
        assertFalse(uploaded.exists());
    }

    /** Asks for the SMS role or gives it back as the desktop does; the phone's user says yes. */
    public static void smsRole(String route) throws Exception {
        assertEquals("{\"" + route + "\":true}", post("/" + route, "", 200));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** A thread with an SMS from the number at the given second and, a minute later, an MMS with a text and a picture. */
    private static String thread(String number, String text, long second) {
        return "{\"recipients\":[\"" + number + "\"],\"messageList\":["
                + "{\"smsType\":0,\"type\":1,\"address\":\"" + number + "\",\"body\":\"" + text + "\",\"date\":" + second * 1000 + ",\"read\":1},"
                + "{\"smsType\":1,\"type\":1,\"date\":" + (second + 60) + ",\"sub\":\"Photo\",\"addrList\":[{\"address\":\"" + number
                + "\",\"type\":137,\"charset\":106}],\"partList\":[{\"ct\":\"text/plain\",\"text\":\"Look\",\"seq\":0},"
                + "{\"ct\":\"image/png\",\"name\":\"pic.png\",\"cl\":\"pic\",\"seq\":1}]}]}";
    }

    private List<SmsEntity> messages(String route) throws Exception {
        return gson.fromJson(get(route, 200), new TypeToken<List<SmsEntity>>() {
        }.getType());
    }

    private ResponseListData<ThreadsEntity> page(String route, int start, int count) throws Exception {
        return gson.fromJson(post(route, "{\"start\":\"" + start + "\",\"count\":\"" + count + "\"}", 200),
                new TypeToken<ResponseListData<ThreadsEntity>>() {
                }.getType());
    }

    private static String get(String path, int code) throws Exception {
        return answer(MediaHttp.get(path), code);
    }

    /** POSTs the JSON body to the running server, checks the status and answers the body. */
    public static String post(String path, String json, int code) throws Exception {
        return answer(MediaHttp.post(path, json), code);
    }

    private static String answer(MediaHttp.Answer answer, int code) {
        assertEquals(answer.text(), code, answer.code);
        return answer.text();
    }
}
