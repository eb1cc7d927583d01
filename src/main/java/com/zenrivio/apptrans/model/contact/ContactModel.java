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
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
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
        String method = (String) requestData.getParameters().get("method");
        ResponseData responseData = new ResponseData();
        try {
            switch (method) {
                case "insert":
                    return insert(requestData);
                case "update":
                    return update(requestData);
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
        ResponseData responseData = new ResponseData();
        PageQueryRequestModel page = FastTransJson.fromToJson(requestData.getJson(), PageQueryRequestModel.class);
        if (page == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        List<ContactBean> contacts = new ContactOperaDb().pageQurery(page.getStart(), page.getCount(), null);
        ResponseListData<ContactBean> listData = new ResponseListData<>();
        listData.setDataList(contacts);
        long count = Long.parseLong(page.getCount().trim());
        listData.setStart(contacts.size() == count ? Long.parseLong(page.getStart().trim()) + count : -1);
        responseData.createJson(FastTransJson.toJson(listData));
        return responseData;
    }

    /**
     * Deletes the contacts of the listed ids and answers the ids that were deleted.
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        List<String> ids = FastTransJson.fromToListJson(requestData.getJson(), String.class);
        if (ids == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        List<String> deleted = new ArrayList<>();
        for (String id : ids) {
            if (contactOperaDb.delete(id)) {
                deleted.add(id);
            }
        }
        responseData.createJson(FastTransJson.toJson(deleted));
        return responseData;
    }

    /**
     * The head image of the contact "contactId"; 404 when it has none.
     */
    @Override
    public ResponseData previewFile(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        byte[] image = new ContactOperaDb().readContactImageHead((String) requestData.getParameters().get("contactId"));
        if (image == null) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        responseData.setType(typeEnum.INPUTSTREAM);
        responseData.setMimeType("application/octet-stream");
        responseData.setInputStream(new ByteArrayInputStream(image));
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        if (!new ContactOperaDb().erase()) {
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("contact");
        responseData.createJson(FastTransJson.toJson(eraseResponseData));
        return responseData;
    }

    /**
     * Adds the posted contact and answers it as stored, with its new ids.
     */
    private ResponseData insert(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        ContactBean contactBean = FastTransJson.fromToJson(requestData.getJson(), ContactBean.class);
        if (contactBean == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        if (!contactOperaDb.insert(contactBean, headImage(contactBean), false)) {
            BuildErrorMessage.internalError(responseData, new Gson());
            return responseData;
        }
        responseData.createJson(FastTransJson.toJson(contactOperaDb.qurery(String.valueOf(contactBean.getId()), null)));
        return responseData;
    }

    /**
     * Replaces the data of the posted contact's raw contact (rowContactId) and answers the contact
     * as stored; 404 when there is no such raw contact.
     */
    private ResponseData update(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        ContactBean contactBean = FastTransJson.fromToJson(requestData.getJson(), ContactBean.class);
        if (contactBean == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        if (!contactOperaDb.update(contactBean, headImage(contactBean))) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        responseData.createJson(FastTransJson.toJson(contactOperaDb.qurery(String.valueOf(contactBean.getId()), null)));
        return responseData;
    }

    /**
     * The listed contacts as one vCard file.
     */
    private ResponseData exportvcf(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        String vcardFile = new ContactVCF().getVcardFile(FastTransJson.fromToListJson(requestData.getJson(), String.class));
        if (vcardFile == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        try {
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
        String target = (String) requestData.getParameters().get("target");
        if (requestData.getInputStream() == null && target == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        List<ContactBean> contacts;
        try (InputStream body = requestData.getInputStream() != null ? requestData.getInputStream() : new FileInputStream(target)) {
            contacts = new ContactVCF().readVcard(body);
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "read vcard:" + e.getMessage());
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        List<InsertResult> results = new ArrayList<>();
        for (ContactBean contactBean : contacts) {
            InsertResult result = new InsertResult();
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
        return Base64.decode(contactBean.getHeadImage().getValue(), Base64.DEFAULT);
    }
}
