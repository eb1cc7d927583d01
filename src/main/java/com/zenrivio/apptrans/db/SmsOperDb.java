/*
 * Backs the message requests: pages of threads as JSON, MMS attachment streams, deletes, restoring
 * whole threads and wiping all threads. Reading is inherited from SmsOperDbQurey, and every write
 * here uses its resolver too. Every writing method first clears SmsCacheManager's thread list, so
 * the next read rebuilds it from the provider. A restore goes through insert, which gets or
 * creates the thread for the recipients and writes each SMS row itself. Each MMS goes to
 * insertMms, which writes the message, then its parts and attachments, then its addresses under
 * the new message's URI.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.webkit.MimeTypeMap;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.sms.AddrEntity;
import com.zenrivio.apptrans.bean.sms.PartEntity;
import com.zenrivio.apptrans.bean.sms.SmsEntity;
import com.zenrivio.apptrans.bean.sms.ThreadsEntity;
import com.zenrivio.apptrans.cache.dbcache.SmsCacheManager;
import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ResponseListData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;

/**
 * Writes the phone's messages. The provider takes writes only from the default SMS app; from
 * any other app they change nothing.
 */
public class SmsOperDb extends SmsOperDbQurey implements IOperaDb<ThreadsEntity> {
    private static final String TAG = SmsOperDb.class.getName();

    /**
     * One page of threads as JSON: newMessageList answers a ResponseListData (start is where the
     * next page begins, -1 after the last), otherwise the bare list.
     */
    public String pageQurerys(String start, String count, String cond, boolean newMessageList) {
        // start and count arrive as text; trim lets padded numbers through, and a non-numeric
        // value throws NumberFormatException to the caller.
        int offset = Integer.parseInt(start.trim());
        int limit = Integer.parseInt(count.trim());
        List<ThreadsEntity> threads = getThreads(cond, offset, limit);
        if (!newMessageList) {
            return FastTransJson.toJson(threads);
        }
        ResponseListData<ThreadsEntity> page = new ResponseListData<>();
        page.setDataList(threads);
        // A full page means more may follow: start 20, count 10 and 10 threads give start 30,
        // while 7 threads give -1. When the last page is exactly full, the next call returns an
        // empty list with -1.
        page.setStart(threads.size() == limit ? offset + limit : -1);
        return FastTransJson.toJson(page);
    }

    public byte[] getThreadsImage(int contactId) {
        // The thread picture is the contact's photo, looked up through ContactOperaDb by the
        // contact id as a string.
        return new ContactOperaDb().readContactImageHead(String.valueOf(contactId));
    }

    public InputStream getMmsAttachData(String partId) throws FileNotFoundException {
        // Opens the stored data of one MMS part by its provider id; the caller closes the stream.
        return resolver.openInputStream(Uri.parse("content://mms/part/" + partId));
    }

    /**
     * @param kind "MMS", "SMS", or anything else for a whole thread
     */
    public boolean deleteMessage(String id, String kind) {
        // A change drops the thread cache that BackupMessage reads.
        SmsCacheManager.getInstance().setThreadsEntities(null);
        // Any kind other than "MMS" or "SMS" deletes by thread id, which removes every message in
        // that thread; delete(String) relies on this.
        Uri uri = "MMS".equals(kind) ? Telephony.Mms.CONTENT_URI : "SMS".equals(kind) ? Telephony.Sms.CONTENT_URI : Telephony.Threads.CONTENT_URI;
        try {
            // A non-numeric id throws NumberFormatException, which is caught below along with
            // provider RuntimeExceptions, so bad input yields false. False also comes back when no
            // row matched.
            return resolver.delete(ContentUris.withAppendedId(uri, Long.parseLong(id)), null, null) > 0;
        } catch (RuntimeException e) {
            LogMessagerUtil.logERROR(TAG, "delete message " + kind + " " + id + " ex:" + e.getMessage());
            return false;
        }
    }

    /**
     * Adds the messages to the thread of the entity's recipients (made when there is none).
     */
    public boolean insert(ThreadsEntity threadsEntity) {
        SmsCacheManager.getInstance().setThreadsEntities(null);
        // Recipients pass through a HashSet, so a repeated address counts once when the provider
        // matches or creates the thread.
        long threadId = Telephony.Threads.getOrCreateThreadId(MainApplication.getContext(), new HashSet<>(threadsEntity.getRecipients()));
        for (SmsEntity message : threadsEntity.getMessageList()) {
            // thread_id, date and read are common to both tables; for an MMS this same
            // ContentValues goes on to insertMms, which adds its own columns. Dates go back in the
            // unit they were read in.
            ContentValues values = new ContentValues();
            values.put("thread_id", threadId);
            values.put("date", message.date);
            values.put("read", message.read);
            if (message.smsType != 1) {
                values.put("address", message.address);
                values.put("body", message.body);
                values.put("type", message.type);
                values.put("status", message.status);
                // A failed row ends the restore at once with false; messages already written stay
                // in the provider.
                if (resolver.insert(Telephony.Sms.CONTENT_URI, values) == null) {
                    return false;
                }
            } else if (!insertMms(message, values)) {
                return false;
            }
        }
        return true;
    }

    private boolean insertMms(SmsEntity mms, ContentValues values) {
        // msg_box takes type because the reader stores an MMS's msg_box into type.
        values.put("msg_box", mms.type);
        // m_type: a received message is a retrieve-conf, any other a send-req.
        values.put("m_type", mms.type == 1 ? 132 : 128);
        values.put("ct_t", mms.ct_t);
        values.put("tr_id", mms.tr_id);
        values.put("m_cls", mms.m_cls);
        values.put("pri", mms.pri);
        values.put("m_size", mms.m_size);
        values.put("st", mms.status);
        values.put("sub", mms.sub);
        values.put("sub_cs", mms.sub_cs);
        values.put("v", mms.v);
        // Parts and addresses need the new message's id, so they are written only once this insert
        // returns a URI.
        Uri uri = resolver.insert(Telephony.Mms.CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        for (PartEntity part : mms.getPartList()) {
            ContentValues row = new ContentValues();
            row.put("seq", part.seq);
            row.put("ct", part.ct);
            row.put("name", part.name);
            row.put("chset", part.chset);
            row.put("cid", part.cid);
            row.put("cl", part.cl);
            row.put("fn", part.partname);
            row.put("text", part.text);
            // Parts go under the message's own part path; a part whose insert fails is skipped,
            // along with its attachment, and the message still counts as written.
            Uri partUri = resolver.insert(Uri.withAppendedPath(uri, "part"), row);
            if (partUri != null) {
                writeAttachment(part, ContentUris.parseId(partUri));
            }
        }
        for (AddrEntity addr : mms.getAddrList()) {
            ContentValues row = new ContentValues();
            row.put("address", addr.address);
            row.put("charset", addr.charset);
            row.put("type", addr.type);
            resolver.insert(Uri.withAppendedPath(uri, "addr"), row);
        }
        return true;
    }

    /**
     * Writes the part's attachment, when the desktop uploaded it (fileType messageAttachMent) under
     * the name BackupMessage gives the part, as the part's data; the uploaded file is then deleted.
     */
    private void writeAttachment(PartEntity part, long partId) {
        String name = part.partname;
        // Without a file name, the name is rebuilt from content-location and MIME type: cl
        // "image001.jpg" with ct "image/png" gives "image001.png". An unknown type leaves
        // "image001.".
        if (name == null && part.cl != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(part.ct);
            name = part.cl.split("\\.")[0] + "." + (ext == null ? "" : ext);
        }
        if (name == null) {
            return;
        }
        CreateAlbum createAlbum = new CreateAlbum();
        File file = new File(createAlbum.createapptransChache(), name);
        // A part with no uploaded file, such as a text part, keeps only the columns inserted
        // above.
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = resolver.openOutputStream(Uri.parse("content://mms/part/" + partId))) {
            FileUtil.copy(in, out);
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "write attachment " + name + " ex:" + e.getMessage());
            // After a failed copy the uploaded file is kept; only a successful copy reaches the
            // delete below.
            return;
        }
        createAlbum.deleteMessageAttachment(name);
    }

    /**
     * Deletes every thread; true when none is left.
     */
    @Override
    public boolean erase() {
        SmsCacheManager.getInstance().setThreadsEntities(null);
        // The delete's count is not used; success is judged by querying the threads left
        // afterwards, and a null cursor counts as failure.
        resolver.delete(Telephony.Threads.CONTENT_URI, null, null);
        try (Cursor cursor = resolver.query(THREADS, new String[]{"_id"}, null, null, null)) {
            return cursor != null && cursor.getCount() == 0;
        }
    }

    @Override
    public List<ThreadsEntity> queryAll() {
        return getAllThreadSMS();
    }

    @Override
    public List<ThreadsEntity> pageQurery(String offset, String limit, String condition) {
        return getThreads(condition, Integer.parseInt(offset.trim()), Integer.parseInt(limit.trim()));
    }

    @Override
    public ThreadsEntity qurery(String id, String moreConditions) {
        return null;
    }

    @Override
    public boolean delete(String id) {
        // A bare id is taken as a thread id.
        return deleteMessage(id, "other");
    }
}
