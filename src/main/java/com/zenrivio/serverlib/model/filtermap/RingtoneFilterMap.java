/*
 * Adds one route, "/ringtonelist", which names method "list" on RingtoneModel, to the shared route
 * table.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class RingtoneFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		ReflectClassMethod ringtonelist = new ReflectClassMethod();
		ringtonelist.setClassName("com.zenrivio.apptrans.model.ringtone.RingtoneModel");
		ringtonelist.setMethod("list");
		classPool.put("/ringtonelist", ringtonelist);
	}
}
