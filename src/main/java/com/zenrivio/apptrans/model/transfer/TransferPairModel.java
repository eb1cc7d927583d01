/*
 * Routes the "method" parameter to three handlers; any other value returns null. An ask or an
 * answer is parsed from the JSON body and posted on the event bus, and the reply is OK at once. A
 * refusal first moves the whole group in TransferProgressCacheManager to cancel. getgrouptask
 * reads the group's ProgressData from that cache, or from ReadTransferDetail when the cache holds
 * none.
 */
package com.zenrivio.apptrans.model.transfer;

import android.text.TextUtils;

import com.zenrivio.apptrans.cache.transfer.ReadTransferDetail;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

/**
 * Serves the pairing of a phone-to-phone transfer; the peer's side is CTransferPairModel. An ask
 * goes to the screens (MainActivity asks the user), as does an answer; a refused group is
 * cancelled. getgrouptask lists a group's files as they stand.
 */
public class TransferPairModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "transferask":
                return transferask(requestData);
            case "transferanswer":
                return transferanswer(requestData);
            case "getgrouptask":
                return getgrouptask(requestData);
        }
        return null;
    }

    private ResponseData transferask(RequestData requestData) {
        TransferAsk ask = parse(requestData.getJson(), TransferAsk.class);
        if (ask == null) {
            return badParameters();
        }
        // The reply does not wait for the user's decision; it only confirms that the ask was
        // delivered.
        EventBusSendMsg.post(ask);
        return result("OK");
    }

    private ResponseData transferanswer(RequestData requestData) {
        TransferAnswer answer = parse(requestData.getJson(), TransferAnswer.class);
        if (answer == null) {
            return badParameters();
        }
        // The cache is set to cancel before the answer is posted, so anything that reads the group
        // after the post sees it cancelled.
        if (!answer.isAllow()) {
            // The state goes to the cache as the enum's ordinal, not the enum.
            TransferProgressCacheManager.getInstance().changeGroupState(answer.getGroupId(), TaskEnum.cancel.ordinal());
        }
        EventBusSendMsg.post(answer);
        return result("OK");
    }

    /**
     * The group is named by the parameter groupId or by a TaskCommonInfo body.
     */
    private ResponseData getgrouptask(RequestData requestData) {
        // The parameter wins; the body is parsed only when the parameter is empty or absent.
        String groupId = requestData.getParameters().get("groupId");
        if (TextUtils.isEmpty(groupId)) {
            TaskCommonInfo info = parse(requestData.getJson(), TaskCommonInfo.class);
            // An unparsable body leaves groupId null, which gives the bad-parameters reply below.
            groupId = info == null ? null : info.getGroupId();
        }
        if (TextUtils.isEmpty(groupId)) {
            return badParameters();
        }
        List<ProgressData> tasks = TransferProgressCacheManager.getInstance().getGroup(groupId);
        // An empty cache for the group falls back to reading its details, with null as the second
        // argument.
        if (tasks.isEmpty()) {
            tasks = new ReadTransferDetail().read(groupId, null);
        }
        return json(tasks);
    }
}
