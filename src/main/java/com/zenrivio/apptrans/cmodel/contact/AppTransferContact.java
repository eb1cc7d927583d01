/*
 * Accepts an incoming contact transfer request and, when the answer call reports back, records the
 * sending device, the receive session and the per-item history under the request's group id.
 */
package com.zenrivio.apptrans.cmodel.contact;

import android.app.Activity;

import com.zenrivio.apptrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.apptrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import java.util.List;

public class AppTransferContact {

    public void receiveContact(Activity activity, TransferAsk transferAsk) {
        List<DownloadData> downloadDatas = transferAsk.getDownloadDatas();
        // A request with no download items is ignored: no answer is sent and nothing is recorded.
        if (downloadDatas == null || downloadDatas.size() == 0) {
            return;
        }
        WifiConnectionData wifiConnectionData = transferAsk.getWifiConnectionData();
        CTransferPairModel cTransferPairModel = new CTransferPairModel();
        TransferAnswer transferAnswer = new TransferAnswer();
        transferAnswer.setGroupId(transferAsk.getGroupId());
        // allow is fixed to true here, so every non-empty contact request is accepted.
        transferAnswer.setAllow(true);
        // The answer goes to the asking device's IP; the reply value is not inspected, so the
        // records are written whenever the callback runs.
        cTransferPairModel.transferAnswer(wifiConnectionData.getIp(), transferAnswer, reply -> {
            WriteTransferRecord transferRecord = new WriteTransferRecord();
            transferRecord.writeDeviceRecord(wifiConnectionData);
            transferRecord.writeSessionRecord(ProgressDataType.receive, transferAsk.getGroupId(), transferAsk.getTotalCount(),
                    transferAsk.getTotalSize(),
                    "contact",
                    wifiConnectionData);
            transferRecord.writeTransferHistoryRecord(ProgressDataType.receive, "contact",
                    transferAsk.getGroupId(),
                    transferAsk.getDownloadDatas());
        });
    }

}
