/*
 * Registers two routes on one AppControlModel class name, /openappinfo and /applist, and each
 * method name equals its path text.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 映射应用控制
 */

public class AppControlFitterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.appcontrol.AppControlModel");
        reflectClassMethod.setMethod("openappinfo");
        // Both method names equal the Operation values openappinfo and applist, though they are
        // written here as separate literals.
        reflectClassMethodMap.put("/openappinfo", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.appcontrol.AppControlModel");
        reflectClassMethod.setMethod("applist");
        reflectClassMethodMap.put("/applist", reflectClassMethod);
    }

}
