/*
 * Turns contact requests into ResponseData. request picks a handler by the "method" parameter, and
 * each handler parses the body with FastTransJson, reads or writes through ContactOperaDb or
 * ContactVCF, and builds its answer, often with BaseModel's helpers. The handlers don't catch
 * permission or parse errors themselves. request turns those exceptions into the error answers, so
 * those answers only hold when a handler is reached through it.
 */
package com.zenrivio.apptrans.model.contact;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.db.ContactOperaDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers the contact requests. Bodies are JSON: {start,count} for list; a list of contact ids for
 * delete and exportvcf; a ContactBean for insert and update, whose headImage value may carry a new
 * photo base64-encoded. preview takes the "contactId" parameter and answers the photo's bytes.
 * Without the contacts permission the answer is 401, with a malformed request 400.
 */
public class ContactModel extends BaseModel {

    private static final String TAG = ContactModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // This is made before the switch so both catch blocks have an answer to fill; the handlers
        // build their own.
        ResponseData responseData = new ResponseData();
        try {
            switch (method) {
                case "insert":
                case "update":
                    // Insert and update share one path; the flag chooses the ContactOperaDb call
                    // and the error answer for a failure.
                    return save(requestData, "insert".equals(method));
                case "exportvcf":
                    return exportvcf(requestData);
                case "importvcf":
                    return importvcf(requestData);
                default:
                    // list, delete, preview, erase
                    return branch(requestData);
            }
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR(TAG, "contacts permission:" + e.getMessage());
            BuildErrorMessage.permission(responseData, new Gson());
        } catch (JsonSyntaxException | IllegalArgumentException e) {
            BuildErrorMessage.parameters(responseData, new Gson());
        }
        return responseData;
    }

    /**
     * One page of contacts; the answer's start is where the next page begins, -1 after the last.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        PageQueryRequestModel page = FastTransJson.fromToJson(requestData.getJson(), PageQueryRequestModel.class);
        if (page == null) {
            return badParameters();
        }
        List<ContactBean> contacts = new ContactOperaDb().pageQurery(page.getStart(), page.getCount(), null);
        // start and count arrive as strings: pageQurery gets them as sent, and listPage gets them
        // trimmed and parsed, e.g. " 20 " becomes 20. A non-numeric value throws here, after the
        // query has run, and request answers it as a parameter error.
        return listPage(contacts, Long.parseLong(page.getStart().trim()), Long.parseLong(page.getCount().trim()));
    }

    /**
     * Deletes the contacts of the listed ids and answers the ids that were deleted.
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        return deleteEach(FastTransJson.fromToListJson(requestData.getJson(), String.class), new ContactOperaDb());
    }

    /**
     * The head image of the contact "contactId"; 404 when it has none.
     */
    @Override
    public ResponseData previewFile(RequestData requestData) {
        return bytes(new ContactOperaDb().readContactImageHead(requestData.getParameters().get("contactId")),
                "application/octet-stream");
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return erased(new ContactOperaDb().erase(), "contact");
    }

    /**
     * Adds the posted contact (500 when that fails), or replaces the data of its raw contact
     * (rowContactId; 404 when there is none), and answers the contact as stored, with its ids.
     */
    private ResponseData save(RequestData requestData, boolean insert) {
        ContactBean contactBean = FastTransJson.fromToJson(requestData.getJson(), ContactBean.class);
        if (contactBean == null) {
            return badParameters();
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        // The photo is decoded as an argument before the store is called, so a malformed one fails
        // the request before anything is saved.
        boolean saved = insert ? contactOperaDb.insert(contactBean, headImage(contactBean), false)
                : contactOperaDb.update(contactBean, headImage(contactBean));
        if (!saved && !insert) {
            return notFound();
        }
        if (!saved) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
        // The answer is read back from the store by the bean's id instead of echoing the request,
        // so it shows what was saved.
        return json(contactOperaDb.qurery(String.valueOf(contactBean.getId()), null));
    }

    /**
     * The listed contacts as one vCard file.
     */
    private ResponseData exportvcf(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // A missing or empty id list and a failed write both give null here, and both are answered
        // as a parameter error.
        String vcardFile = new ContactVCF().getVcardFile(FastTransJson.fromToListJson(requestData.getJson(), String.class));
        if (vcardFile == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        try {
            // The stream is handed to the answer open; it is not closed here.
            responseData.setInputStream(new FileInputStream(vcardFile));
        } catch (FileNotFoundException e) {
            BuildErrorMessage.exceptionError(responseData, new Gson(), e.getMessage());
            return responseData;
        }
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("text/x-vcard");
        return responseData;
    }

    /**
     * Adds every contact of the uploaded vCard file; answers one InsertResult per contact, keyed
     * by its name.
     */
    private ResponseData importvcf(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // target names a file path, and it is used only when the request carries no uploaded
        // stream.
        String target = requestData.getParameters().get("target");
        if (requestData.getInputStream() == null && target == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        List<ContactBean> contacts;
        // The try closes whichever stream was chosen, the uploaded one included. A target that
        // can't be opened throws FileNotFoundException, which is an IOException and is answered as
        // a parameter error.
        try (InputStream body = requestData.getInputStream() != null ? requestData.getInputStream() : new FileInputStream(target)) {
            // Text with no BEGIN line gives no contacts, and the answer is then an empty list.
            contacts = new ContactVCF().readVcard(body);
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "read vcard:" + e.getMessage());
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        List<InsertResult> results = new ArrayList<>();
        // Each contact is inserted on its own: a failure marks only that result failed, the loop
        // goes on, and earlier inserts stay.
        for (ContactBean contactBean : contacts) {
            InsertResult result = new InsertResult();
            // A contact without FN gets an empty key; duplicate names give duplicate keys, since
            // results is a list.
            result.setKey(contactBean.getDisplayname() == null ? "" : contactBean.getDisplayname().getValue());
            result.setValue(contactOperaDb.insert(contactBean, headImage(contactBean), false) ? "success" : "failed");
            results.add(result);
        }
        responseData.createJson(FastTransJson.toJson(results));
        return responseData;
    }

    /** The photo that the bean's headImage value carries base64-encoded, or null. */
    private static byte[] headImage(ContactBean contactBean) {
        if (contactBean.getHeadImage() == null || TextUtils.isEmpty(contactBean.getHeadImage().getValue())) {
            return null;
        }
        // Base64.DEFAULT accepts line breaks in the text. Invalid base64 throws
        // IllegalArgumentException, which request answers as a parameter error.
        return Base64.decode(contactBean.getHeadImage().getValue(), Base64.DEFAULT);
    }
}
