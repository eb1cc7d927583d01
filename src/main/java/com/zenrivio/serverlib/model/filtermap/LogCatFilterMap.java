/*
 * Adds one route, "/logcat", which names method "list" on LogCatModel, to the shared route table.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class LogCatFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		ReflectClassMethod logcat = new ReflectClassMethod();
		logcat.setClassName("com.zenrivio.apptrans.model.logcat.LogCatModel");
		logcat.setMethod("list");
		classPool.put("/logcat", logcat);
	}
}
