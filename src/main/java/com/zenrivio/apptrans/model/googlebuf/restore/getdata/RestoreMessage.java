/*
 * Turns each SMS chat in the device message into a thread entity with its recipients, messages,
 * attachments and addresses, then inserts it through SmsOperDb. Each chat gives one InsertResult,
 * keyed by its recipients as JSON and valued "success" or "failed". A failure on one chat does not
 * stop the rest. MessagePermissionProcess is asked to wait for the default SMS app once, before
 * any chat is read.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass;
import com.zenrivio.apptrans.bean.sms.AddrEntity;
import com.zenrivio.apptrans.bean.sms.PartEntity;
import com.zenrivio.apptrans.bean.sms.SmsEntity;
import com.zenrivio.apptrans.bean.sms.ThreadsEntity;
import com.zenrivio.apptrans.db.SmsOperDb;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.apptrans.model.message.MessagePermissionProcess;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.encryption.base.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RestoreMessage extends IRestore {
    @Override
    protected List<InsertResult> insertData(IMBDeviceOuterClass.IMBDevice imbDevice, boolean merge) {
        List<InsertResult> results = new ArrayList<>();
        MessagePermissionProcess.getInstance().waitForDefaultSMSApp();
        for (IMBDeviceOuterClass.IMBSMSChat chat : imbDevice.getSmsChatList()) {
            ThreadsEntity threadsEntity = new ThreadsEntity();
            threadsEntity.setDate(chat.getCDate());
            threadsEntity.setId(chat.getCId());
            // The thread snippet comes from getCLastName, and the recipients come from each
            // ChatPhone's getPhoneName.
            threadsEntity.setSnippet(chat.getCLastName());
            List<String> recipients = new ArrayList<>();
            for (IMBDeviceOuterClass.IMBSMSChat.ChatPhone chatPhone : chat.getChatPhoneList()) {
                recipients.add(chatPhone.getPhoneName());
            }
            threadsEntity.setRecipients(recipients);
            List<SmsEntity> messages = new ArrayList<>();
            for (IMBDeviceOuterClass.IMBSMSChat.Message message : chat.getSmsMessageList()) {
                SmsEntity smsEntity = new SmsEntity();
                smsEntity._id = message.getMId();
                smsEntity.body = message.getMName();
                smsEntity.thread_id = message.getMChatId();
                // Dates are adjusted by digit count. For type 1, a value longer than ten digits is
                // divided by 1000, so 12345678901 becomes 12345678. For type 0, a value shorter
                // than thirteen digits is multiplied by 1000, so 1234567890 becomes 1234567890000.
                // All other values are kept as they are.
                if (message.getMType() == 1 && ("" + message.getMDate()).length() > 10) {
                    smsEntity.date = message.getMDate() / 1000;
                } else if (message.getMType() == 0 && ("" + message.getMDate()).length() < 13) {
                    smsEntity.date = message.getMDate() * 1000;
                } else {
                    smsEntity.date = message.getMDate();
                }

                smsEntity.read = message.getMRead() ? 1 : 0;
                // smsType keeps the raw type that the date rule used, while type takes the
                // separate kind field.
                smsEntity.smsType = message.getMType();
                smsEntity.type = message.getMKindType();
                smsEntity.address = message.getMAddress();
                smsEntity.addrList = new ArrayList<>();
                smsEntity.partList = new ArrayList<>();

                for (IMBDeviceOuterClass.IMBSMSChat.Message.Attachment attachment : message.getAttachmentList()) {
                    PartEntity partEntity = new PartEntity();
                    partEntity.ct = attachment.getACt();
                    partEntity.cid = attachment.getACid();
                    partEntity.cl = attachment.getACl();
                    //如果有扩展名，去除
                    if (!TextUtils.isEmpty(partEntity.cl) && partEntity.cl.contains(".")) {
                        // The name is cut at the first dot, so "img.part.jpg" becomes "img", and a
                        // name that starts with a dot becomes empty.
                        partEntity.cl = partEntity.cl.substring(0, partEntity.cl.indexOf("."));
                    }
                    partEntity.chset = attachment.getACharset();
                    partEntity.id = attachment.getAPartId();
                    partEntity.text = attachment.getAText();
                    smsEntity.partList.add(partEntity);
                }


                for (IMBDeviceOuterClass.IMBSMSChat.Message.Address address : message.getAddressList()) {
                    AddrEntity addrEntity = new AddrEntity();
                    addrEntity.address = address.getANumber();
                    addrEntity.charset = address.getACharset();
                    addrEntity.type = address.getAType();
                    smsEntity.addrList.add(addrEntity);
                }

                messages.add(smsEntity);
            }
            threadsEntity.setMessageList(messages);

            InsertResult result = new InsertResult();
            boolean insert = false;
            try {
                SmsOperDb smsOperDb = new SmsOperDb();
                // The result comes from insert's own return value. An exception leaves insert
                // false and stores its message, so the result reads "failed" either way.
                insert = smsOperDb.insert(threadsEntity);
            } catch (Exception e) {
                e.printStackTrace();
                result.setException(e.getMessage());
            }

            result.setValue(insert ? "success" : "failed");
            // The key is the recipients list as JSON, so two chats with the same recipients give
            // results with equal keys.
            result.setKey(FastTransJson.toJson(threadsEntity.getRecipients()));
            results.add(result);
        }

        return results;
    }
}
