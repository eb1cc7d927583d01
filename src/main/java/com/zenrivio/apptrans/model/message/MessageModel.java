/*
 * Serves message requests by dispatching on the "method" parameter to handlers that read or change
 * the device's SMS and MMS store through SmsOperDb, and answers with a ResponseData holding either
 * JSON or a byte stream. Handlers that take input parse the request JSON with Gson into protocol
 * beans and build their reply from the store's results. Checks and changes of the default SMS app
 * are passed to the MessagePermissionProcess singleton. Store-backed handlers make a new SmsOperDb
 * on each call, and the class keeps no state besides its log tag, so calls need no particular
 * order.
 */
package com.zenrivio.apptrans.model.message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.apptrans.bean.sms.SmsEntity;
import com.zenrivio.apptrans.bean.sms.ThreadsEntity;
import com.zenrivio.apptrans.db.IOperaDb;
import com.zenrivio.apptrans.db.SmsOperDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.message.MessageDeleteRequestData;
import com.zenrivio.protocol.request.message.MessageListRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.protocol.response.message.CheckDefaultSMSApp;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MessageModel extends BaseModel {

    private static final String TAG = MessageModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        // A request without a "method" parameter yields null here, and switching on a null String
        // throws NullPointerException before any case is tried.
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "albumList":
                return albumList();
            case "createfolder":
                return createFolder(requestData);
            case "list":
                //分页查询短信
                return list(requestData, false);
            case "newmessagelist":
                //分页查询短信
                return list(requestData, true);
            case "load":
                return exportFile(requestData);
            case "upload":
                return importFile(requestData);
            case "play":
                return play(requestData);
            case "preparepack":
                return preparePack(requestData);
            case "pack":
                return pack(requestData);
            case "delete":
                //删除消息短信
                return delete(requestData);
            case "allmms":
                //获取全部彩信
                return allmms(requestData);
            case "allsms":
                //获取全部短信
                return allsms(requestData);
            case "preview":
                return previewFile(requestData);
            case "getContactHeaderImage":
                //获取联系人图片
                return getContactHeaderImage(requestData);
            case "getMessageAttachment":
                //获取彩信内容
                return getMessageAttachment(requestData);
            case "isDefaultSMSApp":
                //是否是默认短信应用程序
                return isDefaultSMSApp(requestData);
            case "setDefaultSMSApp":
                //设置默认短信应用程序
                return setDefaultSMSApp(requestData);
            case "resetDefaultSMSApp":
                //恢复默认短信应用程序
                return resetDefaultSMSApp(requestData);
            case "insertmessage":
                //创建短信
                return insertmessage(requestData);
            case "erase":
                //删除消息
                return erase(requestData);
            default:
                break;
        }
        // Unrecognised methods fall through to a null response; what that becomes on the wire is
        // up to the caller of request.
        return null;
    }

    /**
     * 获取全部的彩信: every thread's MMS, as /messagelist gives them
     *
     * @param requestData
     * @return
     */
    private ResponseData allmms(RequestData requestData) {
        return allMessages(1);
    }

    /**
     * 获取全部的短信: every thread's SMS, as /messagelist gives them
     *
     * @param requestData
     * @return
     */
    private ResponseData allsms(RequestData requestData) {
        return allMessages(0);
    }

    /** The messages of every thread whose smsType is the given one (0 SMS, 1 MMS), as a JSON list. */
    private ResponseData allMessages(int smsType) {
        List<SmsEntity> messages = new ArrayList<>();
        // Loads every thread with its messages and keeps those whose smsType matches, in thread
        // order and then message order; the threads themselves are dropped, so the reply is one
        // flat list, and an empty store gives an empty list.
        for (ThreadsEntity thread : new SmsOperDb().getAllThreadSMS()) {
            for (SmsEntity message : thread.getMessageList()) {
                if (message.smsType == smsType) {
                    messages.add(message);
                }
            }
        }
        return json(messages);
    }

    /**
     * 分页获取短信
     *
     * @param requestData
     * @return
     */
    public ResponseData list(RequestData requestData, boolean newMessageList) {
        SmsOperDb smsOperDb = new SmsOperDb();

        // The body must be a MessageListRequestData JSON object holding start and count as
        // strings; both are handed to the store unchanged.
        MessageListRequestData messageListRequestData = new Gson().fromJson(requestData.getJson(), new TypeToken<MessageListRequestData>() {
        }.getType());

        String start = messageListRequestData.getStart();

        String count = messageListRequestData.getCount();

        LogMessagerUtil.debug(getClass(), "请求坐标：" + start + "  " + "请求数量：" + count);

        // Long.parseLong throws NumberFormatException for a missing or non-numeric count, so a bad
        // count fails here before any query runs.
        long countNum = Long.parseLong(count);

        // The store builds the page and returns it already serialised as JSON; newMessageList is
        // true only for the "newmessagelist" method, and the third argument is left null.
        String page = smsOperDb.pageQurerys(start, count, null, newMessageList);

        LogMessagerUtil.info(this.getClass(), "结束循环");

        ResponseData responseData = new ResponseData();

        // The page string is sent as the body as it is, with no further wrapping.
        responseData.createJson(page);

        return responseData;
    }

    /**
     * 获取联系人图片
     *
     * @param requestData
     * @return
     */
    public ResponseData getContactHeaderImage(RequestData requestData) {
        // contactId must parse as an int, because Integer.parseInt throws NumberFormatException
        // for a missing or non-numeric value.
        String contactId = requestData.getParameters().get("contactId");

        SmsOperDb smsOperDb = new SmsOperDb();

        byte[] threadsImage = smsOperDb.getThreadsImage(Integer.parseInt(contactId));

        ResponseData responseData = new ResponseData();

        // When no image is stored, the reply is a bare NOT_FOUND code with no JSON body.
        if (threadsImage == null) {
            responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
            return responseData;
        }

        if (null == threadsImage) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }

        // The image bytes are streamed back as generic binary data, so the client must know the
        // image format itself.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(threadsImage);

        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(byteArrayInputStream);

        return responseData;
    }

    /**
     * 获取短信的彩信附件内容
     *
     * @param requestData
     * @return
     */
    public ResponseData getMessageAttachment(RequestData requestData) {
        // partId is passed to the store as a string, without parsing.
        String partId = requestData.getParameters().get("partId");

        SmsOperDb smsOperDb = new SmsOperDb();

        ResponseData responseData = new ResponseData();
        InputStream mmsAttachData = null;
        // Any exception from the lookup becomes INTERNAL_ERROR with an ErrorMessage JSON body,
        // error code 1000 and the exception's message as text.
        try {
            mmsAttachData = smsOperDb.getMmsAttachData(partId);
        } catch (Exception e) {
            responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setErrorCode(1000);
            errorMessage.setErrorStr(e.getMessage());
            responseData.createJson(FastTransJson.toJson(errorMessage));
            return responseData;
        }

        try {
            // A null stream and one whose available() reports zero bytes both answer NOT_FOUND.
            if (mmsAttachData == null || mmsAttachData.available() == 0) {
                responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
                return responseData;
            }

            responseData.setType(typeEnum.INPUTSTREAM);
            responseData.setMimeType("application/octet-stream");
            // The stream is handed over unread, so the response, not this method, consumes it.
            responseData.setInputStream(mmsAttachData);

        } catch (IOException e) {
            // An IOException from available() is also answered as NOT_FOUND.
            e.printStackTrace();
            responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
        }

        return responseData;
    }

    /**
     * description 是否是默认的短信应用程序
     *
     * @return
     */
    public ResponseData isDefaultSMSApp(RequestData requestData) {
        CheckDefaultSMSApp checkDefaultSMSApp = new CheckDefaultSMSApp();

        // supportSMS is true when the platform reports some default SMS package, and always true
        // on releases before KitKat.
        boolean surpport = MessagePermissionProcess.getInstance().supportSMS();

        checkDefaultSMSApp.setSurpportSMS(surpport);

        // Holding the SMS role, or on older releases being the named default SMS package, sets
        // defaultSMSApp to true.
        if (MessagePermissionProcess.isDefaultSmsApp()) {
            checkDefaultSMSApp.setDefaultSMSApp(true);
        } else {
            checkDefaultSMSApp.setDefaultSMSApp(false);
        }

        // needResetSMSApp depends only on the Android release and is true from KitKat on.
        if (MessagePermissionProcess.needResetSMSApp()) {
            checkDefaultSMSApp.setNeedResetSMSApp(true);
        } else {
            checkDefaultSMSApp.setNeedResetSMSApp(false);
        }

        Gson gson = new Gson();

        ResponseData responseData = new ResponseData();

        // Gson names the JSON keys after the fields of CheckDefaultSMSApp.
        String json = gson.toJson(checkDefaultSMSApp);

        responseData.createJson(json);

        return responseData;
    }

    /**
     * description 设置默认短信应用程序
     *
     * @return
     */
    public ResponseData setDefaultSMSApp(RequestData requestData) {
        //设置默认短信应用程序
        MessagePermissionProcess.getInstance().setDefaultSMSApp();
        // setDefaultSMSApp returns nothing and may only open a dialog, so this reply is always
        // {"setDefaultSMSApp":true}, whether the app became default or not; the outcome can be
        // read back with isDefaultSMSApp.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"setDefaultSMSApp\":");
        stringBuilder.append(true);
        stringBuilder.append("}");

        ResponseData responseData = new ResponseData();
        responseData.createJson(stringBuilder.toString());

        return responseData;
    }

    /**
     * description 恢复默认短信应用程序
     *
     * @return
     */
    public ResponseData resetDefaultSMSApp(RequestData requestData) {

        //恢复默认短信应用程序
        MessagePermissionProcess.getInstance().resetDefaultSMSAPP();

        // As with setDefaultSMSApp, the reply is always {"resetDefaultSMSApp":true}, whatever the
        // user chose in the dialog.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"resetDefaultSMSApp\":");
        stringBuilder.append(true);
        stringBuilder.append("}");

        ResponseData responseData = new ResponseData();
        responseData.createJson(stringBuilder.toString());

        return responseData;
    }

    /**
     * 删除短信
     *
     * @param requestData
     * @return
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        // The body is a MessageDeleteRequestData with three id lists, and the reply reuses the
        // same shape.
        MessageDeleteRequestData messageDeleteRequestData = new Gson().fromJson(requestData.getJson(), new TypeToken<MessageDeleteRequestData>() {
        }.getType());

        List<String> mms_ids = messageDeleteRequestData.getMms_ids();
        List<String> sms_ids = messageDeleteRequestData.getSms_ids();
        List<String> threads_ids = messageDeleteRequestData.getThreads_ids();

        List<String> deleteMmsList = new ArrayList<>();
        List<String> deleteSmsList = new ArrayList<>();
        List<String> deleteThreadsList = new ArrayList<>();

        SmsOperDb smsOperDb = new SmsOperDb();
        // Ids are deleted one at a time, and only those the store reports as deleted are kept, so
        // a failed id is left out of the reply instead of failing the whole request.
        for (String mmsId : mms_ids) {
            boolean status = smsOperDb.deleteMessage(mmsId, "MMS");
            if (status) {
                deleteMmsList.add(mmsId);
            }
        }

        for (String smsId : sms_ids) {
            boolean status = smsOperDb.deleteMessage(smsId, "SMS");
            if (status) {
                deleteSmsList.add(smsId);
            }
        }


        for (String threadsId : threads_ids) {
            // Thread ids go to the same delete call with the "other" kind instead of "MMS" or
            // "SMS".
            boolean status = smsOperDb.deleteMessage(threadsId, "other");
            if (status) {
                deleteThreadsList.add(threadsId);
            }
        }

        // Example: mms_ids ["5","9"] where only 5 is deleted gives mms_ids ["5"] in the reply, so
        // the client can see which ids remain.
        MessageDeleteRequestData delete = new MessageDeleteRequestData();

        delete.setMms_ids(deleteMmsList);
        delete.setSms_ids(deleteSmsList);
        delete.setThreads_ids(deleteThreadsList);

        ResponseData responseData = new ResponseData();

        responseData.createJson(new Gson().toJson(delete));

        return responseData;
    }

    /**
     * Inserts one thread with its messages, parsed from the body as a ThreadsEntity, and answers
     * {"result":true} or {"result":false} as the store reports.
     */
    public ResponseData insertmessage(RequestData requestData) {
        ThreadsEntity threadsEntity = new Gson().fromJson(requestData.getJson(), new TypeToken<ThreadsEntity>() {
        }.getType());

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");

        SmsOperDb smsOperDb = new SmsOperDb();

        boolean insert = smsOperDb.insert(threadsEntity);

        if (insert) {
            stringBuilder.append("\"result\":");
            stringBuilder.append(true);
        } else {
            stringBuilder.append("\"result\":");
            stringBuilder.append(false);
        }

        stringBuilder.append("}");

        ResponseData responseData = new ResponseData();

        responseData.createJson(stringBuilder.toString());

        return responseData;
    }

    @Override
    public ResponseData erase(RequestData data) {
        // Erases message data through the generic IOperaDb interface, which SmsOperDb implements
        // for threads.
        IOperaDb<ThreadsEntity> operaDb = new SmsOperDb();
        ResponseData responseData = new ResponseData();

        Gson gson = new Gson();

        boolean result = false;

        // An exception from erase is only logged and leaves result false, so it is answered like a
        // plain failure.
        try {
            result = operaDb.erase();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase message ex:" + e.getMessage());
        }

        if (!result) {
            // Failure gets the shared internal-error response and none of the erase payload.
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }

        EraseResponseData eraseResponseData = new EraseResponseData();
        // Success is reported with result "ok" and type "message".
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("message");

        responseData.createJson(gson.toJson(eraseResponseData));

        return responseData;
    }
}
