/*
 * Adds seven reset routes on FactoryResetModel to the shared route table. The bare "/reset" sits
 * beside six "/reset/<part>" paths, each with its own method.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FactoryResetFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		ReflectClassMethod reset = new ReflectClassMethod();
		reset.setClassName("com.zenrivio.apptrans.model.clean.FactoryResetModel");
		reset.setMethod("reset");
		classPool.put("/reset", reset);
		// "/reset/new" is a key of its own, not a child of "/reset". Lookup does no prefix
		// matching, so "/reset/new" finds this entry and "/reset/other" finds nothing, not the
		// "/reset" entry.
		ReflectClassMethod resetNew = new ReflectClassMethod();
		resetNew.setClassName("com.zenrivio.apptrans.model.clean.FactoryResetModel");
		resetNew.setMethod("newreset");
		classPool.put("/reset/new", resetNew);
		ReflectClassMethod resetStorage = new ReflectClassMethod();
		resetStorage.setClassName("com.zenrivio.apptrans.model.clean.FactoryResetModel");
		resetStorage.setMethod("resetstorage");
		classPool.put("/reset/storage", resetStorage);
		ReflectClassMethod resetContact = new ReflectClassMethod();
		resetContact.setClassName("com.zenrivio.apptrans.model.clean.FactoryResetModel");
		resetContact.setMethod("resetcontact");
		classPool.put("/reset/contact", resetContact);
		ReflectClassMethod resetCalendar = new ReflectClassMethod();
		resetCalendar.setClassName("com.zenrivio.apptrans.model.clean.FactoryResetModel");
		resetCalendar.setMethod("resetcalendar");
		classPool.put("/reset/calendar", resetCalendar);
		ReflectClassMethod resetCalllog = new ReflectClassMethod();
		resetCalllog.setClassName("com.zenrivio.apptrans.model.clean.FactoryResetModel");
		resetCalllog.setMethod("resetcalllog");
		classPool.put("/reset/calllog", resetCalllog);
		ReflectClassMethod resetMessage = new ReflectClassMethod();
		resetMessage.setClassName("com.zenrivio.apptrans.model.clean.FactoryResetModel");
		// The method string is mixed case ("resetMessage") while its path is lowercase. Each
		// string is stored exactly as written here.
		resetMessage.setMethod("resetMessage");
		classPool.put("/reset/message", resetMessage);
	}
}
