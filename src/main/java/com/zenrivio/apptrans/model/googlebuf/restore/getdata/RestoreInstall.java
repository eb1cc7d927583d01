/*
 * Forwards an install request by posting the "path" parameter as the install path of an
 * AppListEventMessage. The reply always reports success, whether or not anything handles the
 * event.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import com.zenrivio.apptrans.eventbus.AppListEventMessage;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.serverlib.model.RequestData;

public class RestoreInstall {

    public String putData(RequestData requestData) {
        String path = requestData.getParameters().get("path");

        AppListEventMessage appListEventMessage = new AppListEventMessage();
        appListEventMessage.setInstallPath(path);
        EventBusSendMsg.post(appListEventMessage);
        return "{\"message\":\"success\"}";
    }
}
