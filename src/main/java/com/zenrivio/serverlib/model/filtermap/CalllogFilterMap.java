/*
 * Registers four call-log routes on one CallLogModel class name, list, delete, insert and erase,
 * each under its own path in the caller's map.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 映射通话记录
 */

public class CalllogFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calllog.CallLogModel");
        reflectClassMethod.setMethod("list");
        // /callloglist maps to list, the same method name the audio, apk and calendar list routes
        // use on their own classes.
        reflectClassMethodMap.put("/callloglist", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calllog.CallLogModel");
        reflectClassMethod.setMethod("delete");
        reflectClassMethodMap.put("/deletecalllog", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calllog.CallLogModel");
        reflectClassMethod.setMethod("insert");
        reflectClassMethodMap.put("/insertcalllog", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.calllog.CallLogModel");
        // erase on /erasecalllog and delete on /deletecalllog are two method names on the same
        // class, kept as separate routes.
        reflectClassMethod.setMethod("erase");
        reflectClassMethodMap.put("/erasecalllog", reflectClassMethod);


    }

}
