/*
 * Adds one route, "/deviceinfo", which names method "list" on DeviceModel, to the shared route
 * table.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class DeviceFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		ReflectClassMethod deviceinfo = new ReflectClassMethod();
		deviceinfo.setClassName("com.zenrivio.apptrans.model.device.DeviceModel");
		deviceinfo.setMethod("list");
		classPool.put("/deviceinfo", deviceinfo);
	}
}
