/*
 * Flattens each contact's call history into separate call-log inserts. Each history entry gets its
 * own InsertResult, marked success or failed and keyed by phone number.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBCallContact;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.db.CallLogOperaDb;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.ArrayList;
import java.util.List;

public class RestoreCallLog extends IRestore {

	@Override
	protected List<InsertResult> insertData(IMBDevice device, boolean merge) {
		List<InsertResult> list = new ArrayList<>();
		for (IMBCallContact call : device.getCallContactList()) {
			for (IMBCallContact.History hist : call.getHistoryList()) {
				InsertResult content = new InsertResult();
				CalllogInsertRequestData calllogInsertRequestData = new CalllogInsertRequestData();
				calllogInsertRequestData.setDate(hist.getHDate());
				calllogInsertRequestData.setDuration(hist.getHDuration());
				calllogInsertRequestData.setNumber(hist.getHPhoneNumber());
				calllogInsertRequestData.setType(hist.getHType());
				// Stays false when insertMerge throws, so the entry is reported as failed with the
				// exception message attached.
				boolean flag = false;
				try {
					flag =	new CallLogOperaDb().insertMerge(calllogInsertRequestData, merge);
				} catch (Exception e) {
					e.printStackTrace();
					content.setException(e.getMessage());
				}
				content.setValue(flag ? "success" : "failed");
				// The key is only the number, so several calls to the same number give several
				// results with the same key.
				content.setKey(calllogInsertRequestData.getNumber());
				list.add(content);
			}
		}
		return list;
	}

}
