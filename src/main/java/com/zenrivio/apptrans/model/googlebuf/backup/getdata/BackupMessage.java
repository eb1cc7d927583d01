/*
 * Builds an in-memory protobuf snapshot of every SMS/MMS conversation and returns it as a readable
 * byte stream. getMessage takes the thread list from SmsCacheManager, or fills that cache from
 * SmsOperDbQurey when it is empty. For each thread it turns recipients into ChatPhone entries and
 * each stored message into one or more Message entries, with its addresses and non-SMIL parts. All
 * chats go into a single IMBDevice. The cache is shared state: a later call reuses whatever list
 * is cached, and this method also rewrites the cl field of cached part entities.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenrivio.apptrans.IMBDeviceOuterClass;
import com.zenrivio.apptrans.bean.sms.AddrEntity;
import com.zenrivio.apptrans.bean.sms.PartEntity;
import com.zenrivio.apptrans.bean.sms.SmsEntity;
import com.zenrivio.apptrans.bean.sms.ThreadsEntity;
import com.zenrivio.apptrans.cache.dbcache.SmsCacheManager;
import com.zenrivio.apptrans.db.SmsOperDbQurey;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields, so every getMessage call rebuilds the full payload from the current cache.
 */
public class BackupMessage {

    /**
     * Returns the serialized IMBDevice bytes, which contain only the smsChat field; the stream is
     * fully built in memory before it is returned.
     */
    public InputStream getMessage() {
        List<ThreadsEntity> threadsEntities = SmsCacheManager.getInstance().getThreadsEntities();
        // The database is read only when the cache is null or empty; a non-empty cached list is
        // used as-is, however old it is.
        if (threadsEntities == null || threadsEntities.size() == 0) {
            SmsOperDbQurey smsOperDbQurey = new SmsOperDbQurey();
            List<ThreadsEntity> threadsEntitieList = smsOperDbQurey.getAllThreadSMS();
            SmsCacheManager.getInstance().setThreadsEntities(threadsEntitieList);
            // The list is read back from the cache rather than taken from the query, so the loop
            // always walks the list the cache manager holds.
            threadsEntities = SmsCacheManager.getInstance().getThreadsEntities();
        }


        List<IMBDeviceOuterClass.IMBSMSChat> imbsmsChatList = new ArrayList<>();
        for(ThreadsEntity threadsEntity : threadsEntities) {
            // The per-thread lists are fresh on each iteration, so phones and messages never leak
            // from one chat into the next.
            List<IMBDeviceOuterClass.IMBSMSChat.ChatPhone> chatPhoneList = new ArrayList<>();
            List<IMBDeviceOuterClass.IMBSMSChat.Message> messageList = new ArrayList<>();
            IMBDeviceOuterClass.IMBSMSChat.Builder imbsmsChat;
            IMBDeviceOuterClass.IMBSMSChat.ChatPhone.Builder chatPhone;
            IMBDeviceOuterClass.IMBSMSChat.Message.Builder imbsmsMessage;
            IMBDeviceOuterClass.IMBSMSChat.Message.Address.Builder imbsmsAddress;
            // Each recipient becomes a ChatPhone named by it.
            for (String recipient : threadsEntity.getRecipients()) {
                LogMessagerUtil.debug(getClass(), "手机号：" + recipient);
                chatPhone = IMBDeviceOuterClass.IMBSMSChat.ChatPhone.newBuilder();
                chatPhone.setPhoneName(recipient);
                chatPhoneList.add(chatPhone.build());
            }

            for (SmsEntity smsEntity : threadsEntity.getMessageList()) {

                // The address list is built once per stored message and shared by every Message
                // created for it, including the extra entries made for text parts.
                List<IMBDeviceOuterClass.IMBSMSChat.Message.Address> addressList = new ArrayList<>();
                for (AddrEntity addrEntity : smsEntity.getAddrList()) {

                    imbsmsAddress = IMBDeviceOuterClass.IMBSMSChat.Message.Address.newBuilder();
                    // A null address number becomes an empty string; charset and type are copied
                    // as they are.
                    imbsmsAddress.setACharset(addrEntity.charset)
                            .setANumber(addrEntity.address == null ? "" : addrEntity.address)
                            .setAType(addrEntity.type);
                    addressList.add(imbsmsAddress.build());
                }


                List<IMBDeviceOuterClass.IMBSMSChat.Message.Attachment> attachmentList = new ArrayList<>();
                for (PartEntity partEntity : smsEntity.getPartList()) {
                    // SMIL parts are dropped entirely and become neither a Message nor an
                    // Attachment.
                    if ("application/smil".equals(partEntity.ct)) {
                        continue;
                    }
                    // Only text/plain parts with non-empty text take this branch; a text/plain
                    // part with null or empty text falls through to the attachment branch below.
                    if ("text/plain".equals(partEntity.ct) && !TextUtils.isEmpty(partEntity.text)) {
                        imbsmsMessage = IMBDeviceOuterClass.IMBSMSChat.Message.newBuilder();
                        // The part's text goes into MName, and MType is forced to 0, while the
                        // whole-message entry built later uses smsType; the flags use the same
                        // rules as that entry.
                        imbsmsMessage.addAllAddress(addressList)
                                .setMAddress(smsEntity.address == null ? "" : smsEntity.address)
                                .setMBox(smsEntity.smsType)
                                .setMChatId(smsEntity.thread_id)
                                .setMCtt(smsEntity.ct_t == null ? "" : smsEntity.ct_t)
                                .setMDate(smsEntity.date)
                                .setMKindType(smsEntity.type)
                                .setMTrId(smsEntity.tr_id == null ? "" : smsEntity.tr_id)
                                .setMId(smsEntity._id)
                                .setMMCls(smsEntity.m_cls == null ? "" : smsEntity.m_cls)
                                .setMName(partEntity.text)
                                .setMPri(smsEntity.pri)
                                .setMRead(smsEntity.read == 1)
                                .setMSize(smsEntity.m_size)
                                .setMStatus(smsEntity.status)
                                .setMSubCs(smsEntity.sub_cs)
                                .setMSubName(smsEntity.sub == null ? "" : smsEntity.sub)
                                .setMType(0)
                                .setHasSent(smsEntity.type == 2 && smsEntity.status == 0 ? true : false)
                                .setHasRead(smsEntity.type == 1 && smsEntity.status == -1 ? true : false)
                                .setMVersion(smsEntity.v);
                        // These text-part entries are added before the entry for the stored
                        // message itself, so an MMS with two text parts adds three Message entries
                        // in a row.
                        messageList.add(imbsmsMessage.build());
                    } else {
                        IMBDeviceOuterClass.IMBSMSChat.Message.Attachment.Builder attachment;
                        // MimeTypeMap supplies the file extension for the part's content type; an
                        // unknown type gives null, which is turned into an empty string.
                        MimeTypeMap mime = MimeTypeMap.getSingleton();
                        String ext = mime.getExtensionFromMimeType(partEntity.ct);
                        if (ext == null) {
                            ext = "";
                        }

                        if(partEntity.cl == null) {
                            // This writes back into the cached PartEntity, so the generated name
                            // stays on that object for later calls.
                            partEntity.cl = "" + System.currentTimeMillis();
                        } else {
                            if(partEntity.cl.contains(".")) {
                                int intIndex = partEntity.cl.indexOf(".");
                                // Only the text before the first dot is kept, e.g. cl "img.v2.jpg"
                                // becomes "img".
                                partEntity.cl = partEntity.cl.substring(0, intIndex);
                            }
                        }

                        // A non-null partname is used as-is; otherwise cl never holds a dot at
                        // this point, so the name is cl plus "." plus the extension, e.g. cl "img"
                        // with ext "jpg" gives "img.jpg", and an unknown type gives "img.".
                        String clName = (partEntity.partname == null ? (partEntity.cl.contains(".") ? partEntity.cl : (partEntity.cl + "." + ext)) : partEntity.partname);

                        attachment = IMBDeviceOuterClass.IMBSMSChat.Message.Attachment.newBuilder();

                        try {
                            // cid, cl and the part name are encoded to ISO-8859-1 bytes and
                            // decoded as UTF-8, so text whose characters each hold one raw UTF-8
                            // byte comes out as the intended characters; characters outside
                            // Latin-1 turn into '?' during encoding.
                            attachment.setACharset(partEntity.chset)
                                    .setACid(partEntity.cid == null ? "" : new String(partEntity.cid.getBytes("ISO-8859-1"), "UTF-8"))
                                    .setACl(partEntity.cl == null ? "" : new String(partEntity.cl.getBytes("ISO-8859-1"), "UTF-8"))
                                    .setACt(partEntity.ct == null ? "" : partEntity.ct)
                                    .setAName(partEntity.name == null ? "" : partEntity.name)
                                    .setAUrl(partEntity.attachmentUrl == null ? "" : partEntity.attachmentUrl)
                                    .setASeq(partEntity.seq)
                                    .setAPartId(partEntity.id)
                                    .setAPartName(new String(clName.getBytes("ISO-8859-1"), "UTF-8"))
                                    .setAText(partEntity.text == null ? "" : partEntity.text);

                            attachmentList.add(attachment.build());
                        }catch (UnsupportedEncodingException e) {
                            // If the conversion throws, the stack trace is printed and this part
                            // is left out of the attachment list; the message is still built.
                            e.printStackTrace();
                        }
                    }


                }
                // One entry is always made for the stored message itself, carrying all remaining
                // parts as attachments and the body as MName, even when text parts already
                // produced their own entries.
                imbsmsMessage = IMBDeviceOuterClass.IMBSMSChat.Message.newBuilder();
                // hasSent is true only when type is 2 and status is 0; hasRead is true only when
                // type is 1 and status is -1; read maps to MRead only when it equals 1.
                imbsmsMessage.addAllAddress(addressList)
                        .addAllAttachment(attachmentList)
                        .setMAddress(smsEntity.address == null ? "" : smsEntity.address)
                        .setMBox(smsEntity.smsType)
                        .setMChatId(smsEntity.thread_id)
                        .setMCtt(smsEntity.ct_t == null ? "" : smsEntity.ct_t)
                        .setMDate(smsEntity.date)
                        .setMKindType(smsEntity.type)
                        .setMTrId(smsEntity.tr_id == null ? "" : smsEntity.tr_id)
                        .setMId(smsEntity._id)
                        .setMMCls(smsEntity.m_cls == null ? "" : smsEntity.m_cls)
                        .setMName(smsEntity.body == null ? "" : smsEntity.body)
                        .setMPri(smsEntity.pri)
                        .setMRead(smsEntity.read == 1)
                        .setMSize(smsEntity.m_size)
                        .setMStatus(smsEntity.status)
                        .setMSubCs(smsEntity.sub_cs)
                        .setMSubName(smsEntity.sub == null ? "" : smsEntity.sub)
                        .setMType(smsEntity.smsType)
                        .setHasSent(smsEntity.type == 2 && smsEntity.status == 0 ? true : false)
                        .setHasRead(smsEntity.type == 1 && smsEntity.status == -1 ? true : false)
                        .setMVersion(smsEntity.v);

                messageList.add(imbsmsMessage.build());
            }


            // Null thread name and snippet become empty strings; date, type, id and message count
            // are copied from the thread entity unchanged.
            imbsmsChat = IMBDeviceOuterClass.IMBSMSChat.newBuilder();
            imbsmsChat.addAllChatPhone(chatPhoneList)
                    .addAllSmsMessage(messageList)
                    .setCDate(threadsEntity.date)
                    .setCName(threadsEntity.threadsname == null ? "" : threadsEntity.threadsname)
                    .setCType(threadsEntity.type)
                    .setCId(threadsEntity.id)
                    .setCLastName(threadsEntity.snippet == null ? "" : threadsEntity.snippet)
                    .setCMessageCount(threadsEntity.message_count);

            imbsmsChatList.add(imbsmsChat.build());
        }

        // The device carries only SMS chats; the other repeated fields stay empty.
        IMBDeviceOuterClass.IMBDevice.Builder imbDevice = IMBDeviceOuterClass.IMBDevice.newBuilder()
                .addAllSmsChat(imbsmsChatList);
        return new ByteArrayInputStream(imbDevice.build().toByteArray());
    }

}
