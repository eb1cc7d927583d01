/*
 * Contact-specific model on the CMediaBaseModel contract: pages contacts out through
 * ContactOperaDb, counts them, deletes by a field, and sends contacts one by one to a connected
 * device. Sending reads a JSON contact list stored in SavePreference under a key passed as the
 * transfer path, posts each contact to the device's /insertcontact endpoint and reports each
 * completed request as a ProgressData on TransferProgressCacheManager. list, statistical and
 * deleteContact each create a fresh ContactOperaDb; statistical and deleteContact turn a
 * SecurityException into a default or false result instead of throwing.
 */
package com.zenrivio.apptrans.cmodel.contact;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.db.ContactOperaDb;
import com.zenrivio.apptrans.db.IOperaDb;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;

public class CContactModel extends CMediaBaseModel<List<ContactBean>> {

    private static final String TAG = CContactModel.class.getName();

    private String searchKind;

    private IOperaDb<ContactBean> contactBeanIOperaDb;

    /**
     * Only this constructor creates the contactBeanIOperaDb helper; the searchKind constructor
     * leaves it null.
     */
    public CContactModel() {
        contactBeanIOperaDb = new ContactOperaDb();
    }

    public CContactModel(String searchKind) {
        this.searchKind = searchKind;
    }

    @Override
    public void list(PageQueryRequestModel pageQueryRequestModel, IConsumer<List<ContactBean>> consumer) {
        RxJavaUtil<List<ContactBean>> rxJavaUtil = new RxJavaUtil<>();
        rxJavaUtil.syncRun(pageQueryRequestModel, input -> {
            return list(pageQueryRequestModel);
        }, data -> {
            if (data != null) {
                consumer.accept(data);
            }
        });
    }

    private List<ContactBean> list(PageQueryRequestModel pageQueryRequestModel) {
        ContactOperaDb operaDb = new ContactOperaDb();
        return operaDb.pageQurery(pageQueryRequestModel.getStart(), pageQueryRequestModel.getCount(), null);
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> progressDataIConsumer) {
        if (transferEntities == null || transferEntities.isEmpty()) {
            return;
        }
        List<String> paths = transferEntities.get(0).getPaths();
        if (paths == null || paths.isEmpty()) {
            return;
        }
        String contactKey = paths.get(0);

        String contactJson = SavePreference.getStr(MainApplication.getContext(), contactKey);
        if (TextUtils.isEmpty(contactJson)) {
            return;
        }
        // The key is removed before parsing, so the stored list is consumed once; a second
        // transfer with the same key finds nothing and returns.
        SavePreference.remove(MainApplication.getContext(), contactKey);
        List<ContactBean> contactBeans = FastTransJson.fromToListJson(contactJson, ContactBean.class);
        if (contactBeans != null) {
            for (ContactBean bean : contactBeans) {

                // Each contact is sent on its own and its boolean result is ignored; an exception
                // for one is logged and the loop moves on to the next.
                try {
                    sendContact(taskCommonInfo.getDeviceId(), bean);
                } catch (Exception e) {
                    LogMessagerUtil.logERROR(TAG, "insert contact ex:" + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns false without any progress report when the device id has no send data; otherwise
     * every completed request reports once through notifyUI, while an IOException from the post
     * propagates to transfer without a report.
     */
    private boolean sendContact(String deviceId, ContactBean contactBean) throws IOException {

        WifiConnectionData deviceData = ConnectionDeviceManager.getInstance().getSendWifiData(deviceId);
        if (deviceData == null) {
            return false;
        }
        String url = UrlUtil.getAddress(deviceData.getIp(), "/insertcontact", false);
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(url);
        String json = FastTransJson.toJson(contactBean);
        requestData.setBody(json);
        HttpResponseData responseData = HttpClient.getInstance().post(requestData);
        // A null response and any non-200 status both count as failure.
        if (responseData != null && responseData.getCode() == HttpURLConnection.HTTP_OK) {
            //notify ui
            notifyUI(contactBean, true);
            return true;
        }

        notifyUI(contactBean, false);
        return false;
    }

    /**
     * Each contact becomes its own progress item with a fresh GUID as memberId and a content
     * length of 1.
     */
    private void notifyUI(ContactBean contactBean, boolean success) {
        ProgressData progressData = new ProgressData();
        progressData.setCategory("contact");
        progressData.setMemberId(GenerateUniqueId.getGuid());
        progressData.setContentLength(1L);
        progressData.setType(ProgressDataType.send);
        if (success) {
            progressData.setTaskEnum(TaskEnum.succeed);
            Data data = new Data();
            data.setData1("" + contactBean.getId());
            LableValues displayname = contactBean.getDisplayname();
            if (displayname != null) {
                data.setData2(displayname.getValue());
            }
            List<LableValues> phoneData = contactBean.getPhoneData();
            if (phoneData != null && !phoneData.isEmpty()) {
                data.setData3(phoneData.get(0).getValue());
            }
            data.setData4(ProgressDataType.send.toString());

            progressData.setData(data);

            LableValues companyName = contactBean.getCompanyName();
            if (companyName != null) {
                progressData.setFileName(companyName.getValue());
            }
            String json = new Gson().toJson(data);
            progressData.setPath("contact://" + json);

        } else {
            // A failed item carries only the category, type, member id, length and failed state,
            // with no contact details.
            progressData.setTaskEnum(TaskEnum.failed);
        }
        TransferProgressCacheManager.getInstance().post(progressData);
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {

    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {

    }

    @Override
    public StatisticalResult statistical() {
        IOperaDb<ContactBean> operaDb = new ContactOperaDb();
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            long[] counts = operaDb.getCount();
            statisticalResult.setCount(counts[0]);
            statisticalResult.setSize(counts[1]);
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR("", "get contact count security ex:" + e.getMessage());
        } catch (Exception e) {
            LogMessagerUtil.logERROR("", "get contact count  ex:" + e.getMessage());
        }
        return statisticalResult;
    }

    /**
     * deleteBy and value are passed unchanged to ContactOperaDb.delete; only a SecurityException
     * is caught, other exceptions reach the caller.
     */
    public boolean deleteContact(String deleteBy, String value) {
        ContactOperaDb operaDb = new ContactOperaDb();
        boolean delete = false;
        try {
            delete = operaDb.delete(deleteBy, value);
        } catch (SecurityException e) {
            // missing contacts permission: report as not deleted
        }
        return delete;
    }

    // 将ContactBean换成ContactViewBean
    public ContactBean getContactViewBean(ContactBean contactBean) {
        ContactBean contactViewBean = new ContactBean();
        contactViewBean.setAddressData(contactBean.getAddressData());
        contactViewBean.setCompanyJob(contactBean.getCompanyJob());
        contactViewBean.setCompanyName(contactBean.getCompanyName());
        contactViewBean.setDisplayname(contactBean.getDisplayname());
        contactViewBean.setEmailData(contactBean.getEmailData());
        contactViewBean.setEventData(contactBean.getEventData());
        contactViewBean.setFirstName(contactBean.getFirstName());
        contactViewBean.setFirstPhoneticize(contactBean.getFirstPhoneticize());
        contactViewBean.setHeadImage(contactBean.getHeadImage());
        contactViewBean.setId(contactBean.getId());
        contactViewBean.setImage(contactBean.isImage());
        contactViewBean.setImData(contactBean.getImData());
        contactViewBean.setLastName(contactBean.getLastName());
        contactViewBean.setLastPhoneticize(contactBean.getLastPhoneticize());
        contactViewBean.setMiddleName(contactBean.getMiddleName());
        contactViewBean.setMiddlePhoneticize(contactBean.getMiddlePhoneticize());
        contactViewBean.setNamePostfix(contactBean.getNamePostfix());
        contactViewBean.setNamePrefix(contactBean.getNamePrefix());
        contactViewBean.setNickname(contactBean.getNickname());
        contactViewBean.setNote(contactBean.getNote());
        contactViewBean.setPhoneData(contactBean.getPhoneData());
        contactViewBean.setRelationData(contactBean.getRelationData());
        contactViewBean.setRowContactId(contactBean.getRowContactId());
        contactViewBean.setStructuredname(contactBean.getStructuredname());
        contactViewBean.setWebsiteData(contactBean.getWebsiteData());
        return contactViewBean;
    }
}
