/*
 * Adds ten entries, each naming a method on VideoModel, into the caller's map. The path keys
 * follow no single pattern: some put the verb first ("/playvideo") and others the noun
 * ("/videolist"). A new route should therefore be copied exactly rather than derived from the
 * method name.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class VideoFilterMap implements IFilterMap
{
    @Override
    public void map(Map<String, ReflectClassMethod> filterMap)
    {
        // The method string "albumList" keeps its camel case while its key "/videoalbumlist" is
        // all lowercase; only this table ties the two strings together.
        ReflectClassMethod albumList = new ReflectClassMethod();
        albumList.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        albumList.setMethod("albumList");
        filterMap.put("/videoalbumlist", albumList);

        ReflectClassMethod play = new ReflectClassMethod();
        play.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        play.setMethod("play");
        filterMap.put("/playvideo", play);

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        list.setMethod("list");
        filterMap.put("/videolist", list);

        ReflectClassMethod preview = new ReflectClassMethod();
        preview.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        preview.setMethod("preview");
        filterMap.put("/previewvideo", preview);

        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        upload.setMethod("upload");
        filterMap.put("/videoupload", upload);

        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        delete.setMethod("delete");
        filterMap.put("/deletevideo", delete);

        // The key "/prevideopack" maps to "preparepack", a name that differs from the key by more
        // than word order.
        ReflectClassMethod prepack = new ReflectClassMethod();
        prepack.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        prepack.setMethod("preparepack");
        filterMap.put("/prevideopack", prepack);

        ReflectClassMethod pack = new ReflectClassMethod();
        pack.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        pack.setMethod("pack");
        filterMap.put("/videopack", pack);

        ReflectClassMethod erase = new ReflectClassMethod();
        erase.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        erase.setMethod("erase");
        filterMap.put("/erasevideo", erase);

        // This key reads "vedio" where the other keys read "video"; a map lookup matches only this
        // exact string.
        ReflectClassMethod eigenvalue = new ReflectClassMethod();
        eigenvalue.setClassName("com.zenrivio.apptrans.model.media.video.VideoModel");
        eigenvalue.setMethod("eigenvalue");
        filterMap.put("/vedioeigenvalue", eigenvalue);
    }
}
