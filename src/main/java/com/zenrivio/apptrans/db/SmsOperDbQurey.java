/*
 * Builds ThreadsEntity trees from the telephony provider. getThreads pages the threads table,
 * turns each thread's recipient ids into addresses and fills its message list through messages.
 * messages reads the thread's SMS rows and MMS rows separately and gives each MMS one more query
 * for its addresses and one for its parts. It then merges everything into one time-ordered list.
 * The resolver comes from the application context and is shared with SmsOperDb, which writes back
 * what this class reads.
 */
package com.zenrivio.apptrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.sms.AddrEntity;
import com.zenrivio.apptrans.bean.sms.PartEntity;
import com.zenrivio.apptrans.bean.sms.SmsEntity;
import com.zenrivio.apptrans.bean.sms.ThreadsEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's message threads, newest first, each with its SMS and MMS (smsType 0 and 1)
 * in time order. Dates stay as the provider keeps them: milliseconds for SMS, seconds for MMS.
 */
public class SmsOperDbQurey {
    // simple=true answers the threads table itself rather than each thread's last message.
    static final Uri THREADS = Uri.parse("content://mms-sms/conversations?simple=true");
    private static final int ADDR_FROM = 137;
    protected final ContentResolver resolver = MainApplication.getContext().getContentResolver();

    public List<ThreadsEntity> getAllThreadSMS() {
        // Integer.MAX_VALUE as the limit means the loop ends only when the cursor runs out.
        return getThreads(null, 0, Integer.MAX_VALUE);
    }

    /**
     * At most limit threads from the offset-th on, of those matching the selection cond.
     */
    List<ThreadsEntity> getThreads(String cond, int offset, int limit) {
        List<ThreadsEntity> threads = new ArrayList<>();
        Map<String, String> addresses = new HashMap<>();
        // Recipient ids in the threads table point into canonical-addresses, so that whole table
        // is loaded once per call rather than once per thread.
        try (Cursor c = resolver.query(Uri.parse("content://mms-sms/canonical-addresses"), new String[]{"_id", "address"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                addresses.put(c.getString(0), c.getString(1));
            }
        }
        try (Cursor c = resolver.query(THREADS, new String[]{"_id", "date", "message_count", "snippet", "type", "recipient_ids"},
                cond, null, "date desc")) {
            // Paging is done by moving the cursor: an offset past the last row, or a null cursor,
            // gives an empty list.
            if (c == null || !c.moveToPosition(offset)) {
                return threads;
            }
            // The limit is checked after each add, so at least one thread comes back once the
            // offset row exists.
            do {
                ThreadsEntity thread = new ThreadsEntity();
                thread.id = c.getLong(0);
                thread.date = c.getLong(1);
                thread.message_count = c.getInt(2);
                thread.snippet = c.getString(3);
                thread.type = c.getInt(4);
                List<String> recipients = new ArrayList<>();
                // recipient_ids is a space-separated id list: " 3 7 " trims and splits into 3 and
                // 7. An id missing from canonical-addresses is dropped rather than failing.
                for (String id : c.getString(5).trim().split(" +")) {
                    if (addresses.containsKey(id)) {
                        recipients.add(addresses.get(id));
                    }
                }
                thread.setRecipients(recipients);
                // Each thread costs one SMS query and one MMS query, plus two more per MMS, so a
                // full read grows with the number of messages.
                thread.setMessageList(messages(thread.id));
                threads.add(thread);
            } while (threads.size() < limit && c.moveToNext());
        }
        return threads;
    }

    private List<SmsEntity> messages(long threadId) {
        List<SmsEntity> messages = new ArrayList<>();
        String[] args = {String.valueOf(threadId)};
        try (Cursor c = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{"_id", "type", "date", "read", "address", "body", "status"},
                "thread_id=?", args, null)) {
            while (c != null && c.moveToNext()) {
                SmsEntity sms = message(c, threadId);
                sms.address = c.getString(4);
                sms.body = c.getString(5);
                sms.status = c.getInt(6);
                // Empty lists rather than null, so later code can walk any message's addresses and
                // parts.
                sms.addrList = new ArrayList<>();
                sms.partList = new ArrayList<>();
                messages.add(sms);
            }
        }
        try (Cursor c = resolver.query(Telephony.Mms.CONTENT_URI, new String[]{"_id", "msg_box", "date", "read", "ct_t", "tr_id", "m_cls",
                "pri", "m_size", "st", "sub", "sub_cs", "v"}, "thread_id=?", args, null)) {
            while (c != null && c.moveToNext()) {
                SmsEntity mms = message(c, threadId);
                // insert in SmsOperDb branches on smsType 1 to route a message to the MMS tables.
                mms.smsType = 1;
                mms.ct_t = c.getString(4);
                mms.tr_id = c.getString(5);
                mms.m_cls = c.getString(6);
                mms.pri = c.getInt(7);
                mms.m_size = c.getLong(8);
                // st fills status, the field an SMS also uses, and insertMms writes it back to st.
                mms.status = c.getInt(9);
                mms.sub = c.getString(10);
                mms.sub_cs = c.getInt(11);
                mms.v = c.getInt(12);
                readAddresses(mms);
                readParts(mms);
                messages.add(mms);
            }
        }
        // MMS dates are seconds and SMS dates milliseconds, so MMS dates are scaled by 1000 only
        // for comparing: an MMS at 5 sorts after an SMS at 4000. The stored dates stay unchanged.
        Collections.sort(messages, (a, b) -> Long.compare(a.smsType == 1 ? a.date * 1000 : a.date, b.smsType == 1 ? b.date * 1000 : b.date));
        return messages;
    }

    /** The columns SMS and MMS share, first in both projections: _id, type or msg_box, date, read. */
    private static SmsEntity message(Cursor c, long threadId) {
        SmsEntity message = new SmsEntity();
        message._id = c.getLong(0);
        message.thread_id = threadId;
        // For an MMS this column is msg_box, which insertMms writes back to msg_box.
        message.type = c.getInt(1);
        message.date = c.getLong(2);
        message.read = c.getInt(3);
        return message;
    }

    /** An MMS's address is its sender's. */
    private void readAddresses(SmsEntity mms) {
        mms.addrList = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse("content://mms/" + mms._id + "/addr"), new String[]{"address", "charset", "type"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                AddrEntity addr = new AddrEntity();
                addr.address = c.getString(0);
                addr.charset = c.getInt(1);
                addr.type = c.getInt(2);
                // When several ADDR_FROM rows exist the last one wins; with none, address stays
                // null.
                if (addr.type == ADDR_FROM) {
                    mms.address = addr.address;
                }
                mms.addrList.add(addr);
            }
        }
    }

    private void readParts(SmsEntity mms) {
        mms.partList = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse("content://mms/" + mms._id + "/part"), new String[]{"_id", "ct", "cid", "cl", "chset",
                "text", "fn", "name", "seq"}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                PartEntity part = new PartEntity();
                part.id = c.getLong(0);
                part.ct = c.getString(1);
                part.cid = c.getString(2);
                part.cl = c.getString(3);
                part.chset = c.getInt(4);
                part.text = c.getString(5);
                part.partname = c.getString(6);
                part.name = c.getString(7);
                part.seq = c.getInt(8);
                // A relative path carrying the part id; getMmsAttachData opens the same part by
                // that id.
                part.attachmentUrl = "/getMessageAttachment?partId=" + part.id;
                mms.partList.add(part);
            }
        }
    }
}
