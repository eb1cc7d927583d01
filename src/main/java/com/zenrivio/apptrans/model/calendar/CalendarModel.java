/*
 * Dispatches calendar requests on "method". insert and update are handled inline with
 * CalendarEventOperaDb, and everything else goes through branch to the overrides below. The whole
 * dispatch sits in one try. A SecurityException raised anywhere inside becomes the permission
 * error, and JSON, argument or null failures become the parameters error. So list, delete and
 * erase can simply let such exceptions escape.
 */
package com.zenrivio.apptrans.model.calendar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenrivio.apptrans.db.CalendarEventOperaDb;
import com.zenrivio.apptrans.db.CalendarOperaDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Answers the calendar requests: albumList gives the calendars, list one page of a calendar's
 * events (body {start,count}, parameter calendarId), delete takes a list of event ids, insert and
 * update a CalendarInsertRequestData, erase removes every event. Without the calendar permission
 * the answer is 401, with a malformed request 400.
 */
public class CalendarModel extends BaseModel {

    private static final String TAG = CalendarModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        try {
            String method = requestData.getParameters().get("method");
            if ("insert".equals(method) || "update".equals(method)) {
                CalendarInsertRequestData event = FastTransJson.fromToJson(requestData.getJson(), CalendarInsertRequestData.class);
                CalendarEventOperaDb eventOperaDb = new CalendarEventOperaDb();
                // Both methods parse the same body type; only the database call differs.
                boolean result = "insert".equals(method) ? eventOperaDb.insert(event) : eventOperaDb.update(event);
                // The database's boolean is written straight into the JSON, giving {"result":true}
                // or {"result":false}.
                responseData.createJson("{\"result\":" + result + "}");
                return responseData;
            }
            // albumList, list, delete, erase
            return branch(requestData);
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR(TAG, "calendar permission:" + e.getMessage());
            BuildErrorMessage.permission(responseData, new Gson());
        } catch (JsonSyntaxException | IllegalArgumentException | NullPointerException e) {
            // an empty body parses to null
            BuildErrorMessage.parameters(responseData, new Gson());
        }
        return responseData;
    }

    @Override
    public ResponseData albumList() {
        // Every calendar that queryAll returns is sent at once; there is no paging.
        return json(new CalendarOperaDb().queryAll());
    }

    /**
     * The answer's start is where the next page begins, -1 after the last.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        // A start or count that is not a number throws NumberFormatException, which is an
        // IllegalArgumentException, so request answers 400.
        PageQueryRequestModel page = FastTransJson.fromToJson(requestData.getJson(), PageQueryRequestModel.class);
        long start = Long.parseLong(page.getStart().trim());
        // The parsed numbers only feed listPage's next-start arithmetic; the query itself is given
        // the original strings.
        long count = Long.parseLong(page.getCount().trim());
        return listPage(new CalendarEventOperaDb().pageQurery(page.getStart(), page.getCount(),
                requestData.getParameters().get("calendarId")), start, count);
    }

    /**
     * Deletes the listed events and answers the ids that were deleted.
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        return deleteEach(ids(requestData), new CalendarOperaDb());
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return erased(new CalendarOperaDb().erase(), "calendar");
    }
}
