/*
 * Rebuilds calendar accounts and their events from an IMBDevice. Each account is added as a local
 * calendar through CalendarEventOperaDb, and its events are inserted only when that step yields a
 * usable id. Results are nested: one InsertResult per account, holding one sub-result per event.
 */
package com.zenrivio.apptrans.model.googlebuf.restore.getdata;

import android.provider.CalendarContract;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBCalendarAccount;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.bean.CalendarEventBean;
import com.zenrivio.apptrans.bean.CalendarInsertBean;
import com.zenrivio.apptrans.db.CalendarEventOperaDb;
import com.zenrivio.apptrans.model.googlebuf.restore.data.InsertResult;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.encryption.base.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class RestoreCalendar extends IRestore {

	@Override
	protected List<InsertResult> insertData(IMBDevice device, boolean merge) {
		List<InsertResult> list = new ArrayList<>();
		for (IMBCalendarAccount account : device.getAccountList()) {
			CalendarInsertBean accountTemp = new CalendarInsertBean();
			accountTemp.setName(account.getCaName());
			accountTemp.setDisplayName(account.getCaName());
			// A fixed default account name is used when the source account name is empty.
			accountTemp.setAccountName(TextUtils.isEmpty(account.getCaAccountName())?"apple":account.getCaAccountName());
			accountTemp.setAccountType(CalendarContract.ACCOUNT_TYPE_LOCAL);
			InsertResult content =new InsertResult();
			long calendarId = -1;
			long id = -1;
			try {
				// addCalendarAccount returns two ids, and success means either one is not -1. With
				// {7, -1}, events go to calendar 7; with {7, 9}, arr[1] wins and events go to 9;
				// with {-1, -1}, or on an exception, the account is marked failed and its events
				// are skipped.
				long[] arr =	new CalendarEventOperaDb().addCalendarAccount(accountTemp, merge);
				calendarId = arr[0];
				id = arr[1];
			} catch (Exception e) {
				e.printStackTrace();
				content.setException(e.getMessage());
				calendarId = -1;
				id = -1;
			}
			content.setValue(calendarId != -1 || id != -1 ? "success" : "failed");
			// The key is the source account name as received, not the fallback name that was set
			// on the bean.
			content.setKey(account.getCaAccountName());
			list.add(content);
			if(id!=-1){
				calendarId = id;
			}
			if(calendarId!=-1) {
				content.setSubs(new ArrayList<>());
				for (IMBCalendarAccount.Event event : account.getEventList()) {
					CalendarEventBean eventTemp = new CalendarEventBean();
					// The bean keeps the event's own parent id, but the insert below is given
					// calendarId as a separate argument.
					eventTemp.setCalendarId(event.getEParentId());
					eventTemp.setDescription(event.getEDescription());
					eventTemp.setDtend(event.getEEndTime());
					eventTemp.setDtstart(event.getEStartTime());
					eventTemp.setLocation(event.getELocation());
					eventTemp.setTitle(event.getEName());
					InsertResult sub =new InsertResult();
					long eventId = -1;
					try {
						eventId =	new CalendarEventOperaDb().insertCalendarEvent(eventTemp, calendarId, merge);
					} catch (Exception e) {
						e.printStackTrace();
						sub.setException(e.getMessage());
					}
					sub.setValue(eventId != -1 ? "success" : "failed");
					// Each event result is keyed by the JSON of its bean, so two identical events
					// produce identical keys.
					sub.setKey(FastTransJson.toJson(eventTemp));
					content.getSubs().add(sub);
				}
			}
		}
		return list;
	}
}
