/*
 * Registers one route: the path /mediaupload maps to the upload method of the class named below,
 * put into whatever map the caller passes in.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 映射airmedia
 */

public class AirMediaFiltterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.airmedia.AirMediaModel");
        reflectClassMethod.setMethod("upload");
        reflectClassMethodMap.put("/mediaupload", reflectClassMethod);
    }

}
