/*
 * Adds one entry that maps the key "/message/list" to method "list" on TestMessageModel, replacing
 * any value already stored under that key.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class TestMessageFilterMap implements IFilterMap
{
    @Override
    public void map(Map<String, ReflectClassMethod> filterMap)
    {
        ReflectClassMethod testMessage = new ReflectClassMethod();
        testMessage.setClassName("com.zenrivio.apptrans.model.testmessage.TestMessageModel");
        testMessage.setMethod("list");

        filterMap.put("/message/list", testMessage);
    }
}
