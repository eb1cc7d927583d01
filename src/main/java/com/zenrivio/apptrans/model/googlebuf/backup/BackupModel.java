/*
 * Builds one IMBDevice protobuf message per backup kind and sends its bytes as an octet-stream
 * answer. request picks the kind from the method parameter. Most kinds are gathered by the getdata
 * classes, while calendar, calllog, audio and app are built here from the database wrappers and
 * ApkQuery. Each builder is filled completely in memory and serialized with toByteArray, so a
 * kind's whole backup exists as one byte array before anything is sent. An unknown method returns
 * null without building anything.
 */
package com.zenrivio.apptrans.model.googlebuf.backup;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBApp;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBCalendarAccount;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBCallContact;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBMedia;
import com.zenrivio.apptrans.bean.AudioBean;
import com.zenrivio.apptrans.bean.CalendarBean;
import com.zenrivio.apptrans.bean.CalendarEventBean;
import com.zenrivio.apptrans.bean.CallLogBean;
import com.zenrivio.apptrans.db.AudioOperaDb;
import com.zenrivio.apptrans.db.CalendarEventOperaDb;
import com.zenrivio.apptrans.db.CalendarOperaDb;
import com.zenrivio.apptrans.db.CallLogOperaDb;
import com.zenrivio.apptrans.model.apk.ApkQuery;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.apptrans.model.googlebuf.backup.getdata.BackupContact;
import com.zenrivio.apptrans.model.googlebuf.backup.getdata.BackupDocument;
import com.zenrivio.apptrans.model.googlebuf.backup.getdata.BackupInfo;
import com.zenrivio.apptrans.model.googlebuf.backup.getdata.BackupMessage;
import com.zenrivio.apptrans.model.googlebuf.backup.getdata.BackupPhoto;
import com.zenrivio.apptrans.model.googlebuf.backup.getdata.BackupRingtone;
import com.zenrivio.apptrans.model.googlebuf.backup.getdata.BackupVideo;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves /backup/*: each kind of the phone's data as one IMBDevice protobuf stream, which the
 * matching /restore/* route reads back.
 */
public class BackupModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // Every case assigns the stream and the default returns early, so the response code below
        // only runs with a stream in hand.
        InputStream stream;
        switch (method) {
            case "message":
                stream = new BackupMessage().getMessage();
                break;
            case "contact":
                stream = new BackupContact().getContact();
                break;
            case "photo":
                stream = new BackupPhoto().getPhoto();
                break;
            case "video":
                stream = new BackupVideo().getVideo();
                break;
            case "ringtone":
                stream = new BackupRingtone().getRingtone();
                break;
            case "document":
                // document, book, apk and zip all go through BackupDocument and differ only in the
                // DocumentType passed.
                stream = new BackupDocument().getDocument(DocumentType.document_not_book);
                break;
            case "book":
                stream = new BackupDocument().getDocument(DocumentType.book);
                break;
            case "apk":
                stream = new BackupDocument().getDocument(DocumentType.apk);
                break;
            case "zip":
                stream = new BackupDocument().getDocument(DocumentType.zip);
                break;
            case "info":
                stream = new BackupInfo().getInfo();
                break;
            case "calendar":
                stream = calendar();
                break;
            case "calllog":
                stream = calllog();
                break;
            case "audio":
                stream = audio();
                break;
            case "app":
                stream = app();
                break;
            default:
                return null;
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.INPUTSTREAM);
        // The body is binary protobuf, not JSON, so the reader must parse it with the IMBDevice
        // schema.
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(stream);
        return responseData;
    }

    /** Each calendar with its events, as RestoreCalendar reads them. */
    private InputStream calendar() {
        // Walks every calendar and queries that calendar's events by its id. A calendar with no
        // events still goes in, as an account with an empty event list.
        IMBDevice.Builder device = IMBDevice.newBuilder();
        for (CalendarBean calendar : new CalendarOperaDb().queryAll()) {
            IMBCalendarAccount.Builder account = IMBCalendarAccount.newBuilder()
                    .setCaName(text(calendar.getDisplayName()))
                    .setCaAccountName(text(calendar.getAccountName()));
            // Events are queried per calendar id, so each account carries only its own events.
            for (CalendarEventBean event : new CalendarEventOperaDb().queryAll((int) calendar.getId())) {
                account.addEvent(IMBCalendarAccount.Event.newBuilder()
                        .setEParentId(String.valueOf(calendar.getId()))
                        .setEName(text(event.getTitle()))
                        .setEDescription(text(event.getDescription()))
                        .setEStartTime(event.getDtstart())
                        .setEEndTime(event.getDtend())
                        .setELocation(text(event.getLocation())));
            }
            device.addAccount(account);
        }
        return new ByteArrayInputStream(device.build().toByteArray());
    }

    /** The calls, one IMBCallContact per number, as RestoreCallLog reads them. */
    private InputStream calllog() {
        // A LinkedHashMap keeps the numbers in the order they first appear in queryAll, so the
        // output follows the call log's order.
        Map<String, IMBCallContact.Builder> contacts = new LinkedHashMap<>();
        for (CallLogBean call : new CallLogOperaDb().queryAll()) {
            // text() maps a null number to "", so all calls without a number are grouped under one
            // "" contact.
            String number = text(call.getNumber());
            // The first call from a number creates its builder, and later calls add history to it.
            // For calls from A, B, then A, the result is two contacts, with A holding two
            // histories.
            if (!contacts.containsKey(number)) {
                contacts.put(number, IMBCallContact.newBuilder());
            }
            contacts.get(number).addHistory(IMBCallContact.History.newBuilder()
                    .setHDate(call.getDate())
                    .setHDuration(call.getDuration())
                    .setHPhoneNumber(number)
                    .setHType(call.getType()));
        }
        IMBDevice.Builder device = IMBDevice.newBuilder();
        // Contacts are added only after every call has been grouped, so each one carries its full
        // history.
        for (IMBCallContact.Builder contact : contacts.values()) {
            device.addCallContact(contact);
        }
        return new ByteArrayInputStream(device.build().toByteArray());
    }

    /** The songs whose files are in storage, as BackupRingtone carries the ringtones. */
    private InputStream audio() {
        IMBDevice.Builder device = IMBDevice.newBuilder();
        for (AudioBean audio : new AudioOperaDb().queryAll()) {
            // Rows whose file no longer exists are skipped, so every audio entry names a file
            // present in storage.
            if (!new File(audio.getUrl()).exists()) {
                continue;
            }
            device.addAudio(IMBMedia.newBuilder()
                    .setMCreateTime(audio.getCreateTime())
                    .setMDownloadUrl(UrlUtil.urlEncode(audio.getUrl()) + "?category=download")
                    .setMId(audio.getId())
                    .setMDuration(audio.getDuration())
                    .setMName(text(audio.getName()))
                    .setMSinger(text(audio.getArtist()))
                    .setMSize(audio.getSize())
                    .setMUrl(audio.getUrl())
                    .setMThumbnailUrl(text(audio.getThumbnailUrl())));
        }
        return new ByteArrayInputStream(device.build().toByteArray());
    }

    /** The installed user apps, each with what /applist gives for it. */
    private InputStream app() {
        IMBDevice.Builder device = IMBDevice.newBuilder();
        // Lists the apps of ApkQuery's "user" kind, as AppMetaData, and copies each field into an
        // IMBApp.
        for (AppMetaData app : new ApkQuery().list("user", AppMetaData.class)) {
            device.addApp(IMBApp.newBuilder()
                    .setApId(app.getId())
                    .setApPackageName(text(app.getPackageName()))
                    .setApName(text(app.getName()))
                    .setApVersionName(text(app.getVersionName()))
                    .setApVersionCode(app.getVersionCod())
                    .setApUrl(text(app.getUrl()))
                    .setApDownloadUrl(text(app.getDownloadUrl()))
                    .setApFlag(app.getFlage())
                    .setApSize(app.getSize())
                    .setApOriginData(text(app.getOriginData()))
                    .setApThumbnailData(text(app.getThumbnailData())));
        }
        return new ByteArrayInputStream(device.build().toByteArray());
    }

    // Protobuf setters reject null.
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
