/*
 * Dispatches call-log requests on "method". insert is handled by the private method, and list,
 * delete and erase go through branch to the overrides here. Everything runs inside request's
 * single try. Permission failures therefore end as 401, and bad JSON, bad numbers or a missing
 * body end as 400. list turns a null query result into a SecurityException to reuse that path.
 */
package com.zenrivio.apptrans.model.calllog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrivio.apptrans.bean.CallLogBean;
import com.zenrivio.apptrans.db.CallLogOperaDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

/**
 * Answers the call log requests. Bodies are JSON: {start,count} for list, a list of call ids for
 * delete, a CalllogInsertRequestData for insert. Without the call log permission the answer is
 * 401, with a malformed request 400.
 */
public class CallLogModel extends BaseModel {

    private static final String TAG = CallLogModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        try {
            if ("insert".equals(requestData.getParameters().get("method"))) {
                return insert(requestData);
            }
            // list, delete, erase
            return branch(requestData);
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR(TAG, "call log permission:" + e.getMessage());
            BuildErrorMessage.permission(responseData, new Gson());
        } catch (JsonSyntaxException | IllegalArgumentException | NullPointerException e) {
            // an empty body parses to null
            BuildErrorMessage.parameters(responseData, new Gson());
        }
        return responseData;
    }

    /**
     * One page of calls, newest first; the answer's start is where the next page begins, -1 after
     * the last.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        PageQueryRequestModel page = FastTransJson.fromToJson(requestData.getJson(), PageQueryRequestModel.class);
        // A start or count that is not a number throws NumberFormatException, which request's
        // catch turns into the 400 answer.
        long start = Long.parseLong(page.getStart().trim());
        long count = Long.parseLong(page.getCount().trim());
        List<CallLogBean> calls = new CallLogOperaDb().pageQurery(page.getStart(), page.getCount(), null);
        // pageQurery answers null when the app may not read the call log.
        if (calls == null) {
            // Thrown on purpose so that request's SecurityException catch gives the same 401 as a
            // permission failure from the provider itself.
            throw new SecurityException("READ_CALL_LOG");
        }
        // start and count let listPage work out where the next page begins from how many calls
        // came back.
        return listPage(calls, start, count);
    }

    /**
     * Deletes the calls of the listed ids and answers the ids that were deleted.
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        return deleteEach(ids(requestData), new CallLogOperaDb());
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return erased(new CallLogOperaDb().erase(), "calllog");
    }

    /**
     * Adds the posted call; replies {"result":true} or {"result":false}.
     */
    private ResponseData insert(RequestData requestData) {
        // A malformed body throws JsonSyntaxException here, and request's catch answers it with
        // 400.
        CalllogInsertRequestData call = FastTransJson.fromToJson(requestData.getJson(), CalllogInsertRequestData.class);
        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"result\":" + new CallLogOperaDb().insert(call) + "}");
        return responseData;
    }
}
