/*
 * Adds three entries for TransferPairModel; each key is the method name with a leading slash, for
 * example "/transferask" to "transferask". The keys have no shared prefix, so another IFilterMap
 * that uses the same exact key in the same map would clash, and whichever map() runs later wins.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TransferPairFilterMap implements IFilterMap
{
    @Override
    public void map(Map<String, ReflectClassMethod> filterMap)
    {
        ReflectClassMethod ask = new ReflectClassMethod();
        ask.setClassName("com.zenrivio.apptrans.model.transfer.TransferPairModel");
        ask.setMethod("transferask");

        filterMap.put("/transferask", ask);

        ReflectClassMethod answer = new ReflectClassMethod();
        answer.setClassName("com.zenrivio.apptrans.model.transfer.TransferPairModel");
        answer.setMethod("transferanswer");

        filterMap.put("/transferanswer", answer);

        ReflectClassMethod getgrouptask = new ReflectClassMethod();
        getgrouptask.setClassName("com.zenrivio.apptrans.model.transfer.TransferPairModel");
        getgrouptask.setMethod("getgrouptask");

        filterMap.put("/getgrouptask", getgrouptask);
    }
}
