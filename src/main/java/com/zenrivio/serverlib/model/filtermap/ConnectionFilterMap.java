/*
 * Adds eight connection routes to the shared route table passed in by RequestMapping. Each route
 * is keyed by an exact request path such as "/adbconnect". Each value is a ReflectClassMethod
 * naming ConnectionModel and a method, and RequestMapping.getRouteFitter hands it back for that
 * path.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class ConnectionFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		// Each path gets its own ReflectClassMethod object, so changing one entry through its
		// setters leaves the others alone. In this file the path always matches the method name,
		// for example "/checkonline" names method "checkonline".
		ReflectClassMethod phoneconnect = new ReflectClassMethod();
		phoneconnect.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		phoneconnect.setMethod("phoneconnect");
		// Map.put replaces any earlier value under the same key. If a map run later in
		// RequestMapping.Init also registers "/phoneconnect", that later entry is the one served.
		classPool.put("/phoneconnect", phoneconnect);
		ReflectClassMethod disphoneconnect = new ReflectClassMethod();
		disphoneconnect.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		disphoneconnect.setMethod("disphoneconnect");
		classPool.put("/disphoneconnect", disphoneconnect);
		ReflectClassMethod adbconnect = new ReflectClassMethod();
		adbconnect.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		adbconnect.setMethod("adbconnect");
		classPool.put("/adbconnect", adbconnect);
		ReflectClassMethod findconnect = new ReflectClassMethod();
		findconnect.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		findconnect.setMethod("findconnect");
		classPool.put("/findconnect", findconnect);
		ReflectClassMethod checkconnect = new ReflectClassMethod();
		checkconnect.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		checkconnect.setMethod("checkconnect");
		classPool.put("/checkconnect", checkconnect);
		ReflectClassMethod checkonline = new ReflectClassMethod();
		checkonline.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		checkonline.setMethod("checkonline");
		classPool.put("/checkonline", checkonline);
		ReflectClassMethod adddevice = new ReflectClassMethod();
		adddevice.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		adddevice.setMethod("adddevice");
		classPool.put("/adddevice", adddevice);
		ReflectClassMethod trustdevice = new ReflectClassMethod();
		trustdevice.setClassName("com.zenrivio.apptrans.model.connection.ConnectionModel");
		trustdevice.setMethod("trustdevice");
		// Keys are compared by exact string equality, so "/trustdevice/" with a trailing slash
		// would not find this entry.
		classPool.put("/trustdevice", trustdevice);
	}
}
