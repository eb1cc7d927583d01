/*
 * Registers five path keys, each with a new ReflectClassMethod naming a method on the same
 * SdcardFileModel class, into a map that the caller supplies and owns. The map must accept put,
 * and any existing entries under these keys are replaced.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class SdcardFileFilterMap implements IFilterMap
{
    @Override
    public void map(Map<String, ReflectClassMethod> filterMap)
    {
        // Each entry gets its own object, so changing one entry later does not affect another.
        ReflectClassMethod upload = new ReflectClassMethod();
        upload.setClassName("com.zenrivio.apptrans.model.file.secondarysdcard.SdcardFileModel");
        upload.setMethod("upload");
        filterMap.put("/sdcardfileupload", upload);

        ReflectClassMethod list = new ReflectClassMethod();
        list.setClassName("com.zenrivio.apptrans.model.file.secondarysdcard.SdcardFileModel");
        list.setMethod("list");
        filterMap.put("/sdcardfilelist", list);

        // The key puts its words in a different order from the list entry: "/sdcarddeletefile"
        // against "/sdcardfilelist".
        ReflectClassMethod delete = new ReflectClassMethod();
        delete.setClassName("com.zenrivio.apptrans.model.file.secondarysdcard.SdcardFileModel");
        delete.setMethod("delete");
        filterMap.put("/sdcarddeletefile", delete);

        ReflectClassMethod createfolder = new ReflectClassMethod();
        createfolder.setClassName("com.zenrivio.apptrans.model.file.secondarysdcard.SdcardFileModel");
        createfolder.setMethod("createfolder");
        filterMap.put("/sdcardcreatefolder", createfolder);

        ReflectClassMethod rename = new ReflectClassMethod();
        rename.setClassName("com.zenrivio.apptrans.model.file.secondarysdcard.SdcardFileModel");
        rename.setMethod("rename");
        filterMap.put("/sdcardrenamefile", rename);
    }
}
