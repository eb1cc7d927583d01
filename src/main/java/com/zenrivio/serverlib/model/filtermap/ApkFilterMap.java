/*
 * Registers four routes on one ApkModel class name, for upload, preview, listing and deletion,
 * each put into the caller's map under its own request path.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 映射Apk
 */

public class ApkFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.apk.ApkModel");
        reflectClassMethod.setMethod("upload");
        reflectClassMethodMap.put("/apkupload", reflectClassMethod);

        // Each entry gets a new ReflectClassMethod because the map keeps the reference; changing
        // the previous object instead would rewrite the entry already stored.
        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.apk.ApkModel");
        reflectClassMethod.setMethod("preview");
        // /previewapk is the same literal ParseRequest looks up for a GET with filetype apk or
        // diskapk.
        reflectClassMethodMap.put("/previewapk", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.apk.ApkModel");
        reflectClassMethod.setMethod("list");
        reflectClassMethodMap.put("/apklist", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.apk.ApkModel");
        reflectClassMethod.setMethod("delete");
        reflectClassMethodMap.put("/deleteapk", reflectClassMethod);
    }

}
