/*
 * Adds two entries whose path keys, without the leading slash, equal their method names on
 * TransferFileModel, for cancel and retry. Any earlier values stored under these keys are
 * overwritten.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferFileFilterMap implements IFilterMap
{
    @Override
    public void map(Map<String, ReflectClassMethod> filterMap)
    {
        ReflectClassMethod cancel = new ReflectClassMethod();
        cancel.setClassName("com.zenrivio.apptrans.model.transfer.TransferFileModel");
        cancel.setMethod("transfercancel");

        filterMap.put("/transfercancel", cancel);

        ReflectClassMethod retry = new ReflectClassMethod();
        retry.setClassName("com.zenrivio.apptrans.model.transfer.TransferFileModel");
        retry.setMethod("transferretry");

        filterMap.put("/transferretry", retry);
    }
}
