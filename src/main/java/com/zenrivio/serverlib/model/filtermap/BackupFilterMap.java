/*
 * Registers fourteen routes under the /backup/ prefix, all pointing at one BackupModel class name.
 * In every entry the method name equals the last path segment, for example /backup/calllog maps to
 * calllog, and each of those names is also an Operation value. Each path gets its own new
 * ReflectClassMethod, put into the map the caller passes in.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 映射备份
 */

public class BackupFilterMap implements IFilterMap {
    /**
     * Calling map twice on the same map puts the same fourteen keys again, and each replaces the
     * earlier entry under the Map contract, so the map does not grow.
     */
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("message");
        reflectClassMethodMap.put("/backup/message", reflectClassMethod);


        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("contact");
        reflectClassMethodMap.put("/backup/contact", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("photo");
        reflectClassMethodMap.put("/backup/photo", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("video");
        reflectClassMethodMap.put("/backup/video", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("audio");
        // /backup/audio and AudioFilterMap's routes are different keys that name different
        // classes.
        reflectClassMethodMap.put("/backup/audio", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("app");
        reflectClassMethodMap.put("/backup/app", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("calendar");
        reflectClassMethodMap.put("/backup/calendar", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("calllog");
        // The key is /backup/calllog, while CalllogFilterMap uses /callloglist and similar paths,
        // so the two sets of call-log routes use separate keys.
        reflectClassMethodMap.put("/backup/calllog", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("ringtone");
        reflectClassMethodMap.put("/backup/ringtone", reflectClassMethod);


        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("document");
        reflectClassMethodMap.put("/backup/document", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("book");
        reflectClassMethodMap.put("/backup/book", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("apk");
        // /backup/apk uses the method apk, while ApkFilterMap's upload, preview, list and delete
        // routes use other method names on a different class.
        reflectClassMethodMap.put("/backup/apk", reflectClassMethod);


        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("zip");
        reflectClassMethodMap.put("/backup/zip", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.googlebuf.backup.BackupModel");
        reflectClassMethod.setMethod("info");
        reflectClassMethodMap.put("/backup/info", reflectClassMethod);


    }

}
