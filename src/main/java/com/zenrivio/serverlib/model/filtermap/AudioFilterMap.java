/*
 * Registers ten routes that all point at one AudioModel class name. Each is put into the caller's
 * map under a distinct path with its own method name: album list, list, preview, detail, upload,
 * delete, the two packing steps, erase and eigenvalue.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * 映射Audio
 */

public class AudioFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("albumList");
        // For several entries the path text and the method name differ: /audioalbumlist gives
        // albumList and /audiodetail gives mediadetail.
        reflectClassMethodMap.put("/audioalbumlist", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("list");
        reflectClassMethodMap.put("/audiolist", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("preview");
        // ParseRequest passes the same literal /previewaudio to RequestMapping for a GET with
        // filetype audio.
        reflectClassMethodMap.put("/previewaudio", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("mediadetail");
        reflectClassMethodMap.put("/audiodetail", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("upload");
        // upload also appears in ApkFilterMap and AirMediaFiltterMap, but each pairs it with a
        // different class name.
        reflectClassMethodMap.put("/audioupload", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("delete");
        reflectClassMethodMap.put("/deleteaudio", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("preparepack");
        // preparepack and pack are separate routes, /preaudiopack and /audiopack, and each names
        // its own method.
        reflectClassMethodMap.put("/preaudiopack", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("pack");
        reflectClassMethodMap.put("/audiopack", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("erase");
        // erase on /eraseaudio and delete on /deleteaudio are separate method names on the same
        // class.
        reflectClassMethodMap.put("/eraseaudio", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.media.audio.AudioModel");
        reflectClassMethod.setMethod("eigenvalue");
        // eigenvalue equals Operation.eigenvalue's value, though it is written here as a literal.
        reflectClassMethodMap.put("/audioeigenvalue", reflectClassMethod);

    }

}
