/*
 * Adds eight contact routes, each naming ContactModel and a method, to the route table
 * RequestMapping builds. Unlike the connection routes, the path and method name often differ.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ContactFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		// Here the path names the data and the method names the action: "/contactlist" names
		// "list" and "/delcontact" names "delete". Renaming a method therefore means changing only
		// the setMethod string, not the path.
		ReflectClassMethod contactlist = new ReflectClassMethod();
		contactlist.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		contactlist.setMethod("list");
		classPool.put("/contactlist", contactlist);
		ReflectClassMethod delcontact = new ReflectClassMethod();
		delcontact.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		delcontact.setMethod("delete");
		classPool.put("/delcontact", delcontact);
		ReflectClassMethod insertcontact = new ReflectClassMethod();
		insertcontact.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		insertcontact.setMethod("insert");
		classPool.put("/insertcontact", insertcontact);
		ReflectClassMethod updatecontact = new ReflectClassMethod();
		updatecontact.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		updatecontact.setMethod("update");
		classPool.put("/updatecontact", updatecontact);
		ReflectClassMethod contactheadimage = new ReflectClassMethod();
		contactheadimage.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		// "/contactheadimage" reaches the method named "preview", not one named after head images.
		contactheadimage.setMethod("preview");
		classPool.put("/contactheadimage", contactheadimage);
		ReflectClassMethod erasecontact = new ReflectClassMethod();
		erasecontact.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		erasecontact.setMethod("erase");
		classPool.put("/erasecontact", erasecontact);
		// Export and import are separate keys with separate methods, "exportvcf" and "importvcf".
		ReflectClassMethod exportvcf = new ReflectClassMethod();
		exportvcf.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		exportvcf.setMethod("exportvcf");
		classPool.put("/exportvcf", exportvcf);
		ReflectClassMethod importvcf = new ReflectClassMethod();
		importvcf.setClassName("com.zenrivio.apptrans.model.contact.ContactModel");
		importvcf.setMethod("importvcf");
		classPool.put("/importvcf", importvcf);
	}
}
