/*
 * Adds twelve message routes on MessageModel to the shared route table. Some keys are lowercase,
 * like "/messagelist", and some are mixed case, like "/getContactHeaderImage". Every key must be
 * requested in exactly the case shown here.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class MessageFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		ReflectClassMethod messagelist = new ReflectClassMethod();
		messagelist.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		messagelist.setMethod("list");
		classPool.put("/messagelist", messagelist);
		// "/newmessagelist" and "/messagelist" are distinct keys naming distinct methods,
		// "newmessagelist" and "list".
		ReflectClassMethod newmessagelist = new ReflectClassMethod();
		newmessagelist.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		newmessagelist.setMethod("newmessagelist");
		classPool.put("/newmessagelist", newmessagelist);
		ReflectClassMethod deletemessage = new ReflectClassMethod();
		deletemessage.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		deletemessage.setMethod("delete");
		classPool.put("/deletemessage", deletemessage);
		// HashMap string keys are case sensitive, so a request for "/getcontactheaderimage" in
		// lowercase returns null from getRouteFitter.
		ReflectClassMethod getContactHeaderImage = new ReflectClassMethod();
		getContactHeaderImage.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		getContactHeaderImage.setMethod("getContactHeaderImage");
		classPool.put("/getContactHeaderImage", getContactHeaderImage);
		ReflectClassMethod getMessageAttachment = new ReflectClassMethod();
		getMessageAttachment.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		getMessageAttachment.setMethod("getMessageAttachment");
		classPool.put("/getMessageAttachment", getMessageAttachment);
		// Three routes, is, set and reset, share the "DefaultSMSApp" stem. Each has its own method
		// of the same mixed-case name.
		ReflectClassMethod isDefaultSMSApp = new ReflectClassMethod();
		isDefaultSMSApp.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		isDefaultSMSApp.setMethod("isDefaultSMSApp");
		classPool.put("/isDefaultSMSApp", isDefaultSMSApp);
		ReflectClassMethod setDefaultSMSApp = new ReflectClassMethod();
		setDefaultSMSApp.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		setDefaultSMSApp.setMethod("setDefaultSMSApp");
		classPool.put("/setDefaultSMSApp", setDefaultSMSApp);
		ReflectClassMethod resetDefaultSMSApp = new ReflectClassMethod();
		resetDefaultSMSApp.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		resetDefaultSMSApp.setMethod("resetDefaultSMSApp");
		classPool.put("/resetDefaultSMSApp", resetDefaultSMSApp);
		ReflectClassMethod insertmessage = new ReflectClassMethod();
		insertmessage.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		insertmessage.setMethod("insertmessage");
		classPool.put("/insertmessage", insertmessage);
		// "/erasemessage" names "erase", a separate method from "delete" behind "/deletemessage".
		ReflectClassMethod erasemessage = new ReflectClassMethod();
		erasemessage.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		erasemessage.setMethod("erase");
		classPool.put("/erasemessage", erasemessage);
		// SMS and MMS are reached through separate keys and methods, "allsms" and "allmms".
		ReflectClassMethod allsms = new ReflectClassMethod();
		allsms.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		allsms.setMethod("allsms");
		classPool.put("/allsms", allsms);
		ReflectClassMethod allmms = new ReflectClassMethod();
		allmms.setClassName("com.zenrivio.apptrans.model.message.MessageModel");
		allmms.setMethod("allmms");
		classPool.put("/allmms", allmms);
	}
}
