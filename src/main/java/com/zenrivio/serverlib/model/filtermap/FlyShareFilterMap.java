/*
 * Adds three FlyShareModel routes to the shared route table.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class FlyShareFilterMap implements IFilterMap {

	@Override
	public void map(Map<String, ReflectClassMethod> classPool) {
		ReflectClassMethod flysharelist = new ReflectClassMethod();
		flysharelist.setClassName("com.zenrivio.apptrans.model.flyshare.FlyShareModel");
		flysharelist.setMethod("list");
		classPool.put("/flysharelist", flysharelist);
		ReflectClassMethod sharemeapk = new ReflectClassMethod();
		sharemeapk.setClassName("com.zenrivio.apptrans.model.flyshare.FlyShareModel");
		sharemeapk.setMethod("sharemeapk");
		classPool.put("/sharemeapk", sharemeapk);
		// The path "/shareindex" names the method "flyshareindex", so the key and method name
		// differ here.
		ReflectClassMethod shareindex = new ReflectClassMethod();
		shareindex.setClassName("com.zenrivio.apptrans.model.flyshare.FlyShareModel");
		shareindex.setMethod("flyshareindex");
		classPool.put("/shareindex", shareindex);
	}
}
