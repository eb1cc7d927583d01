/*
 * Registers five routes on one CloudModel class name: a transfer route bound to load, a play route
 * and three auth code routes. Each method name equals an Operation value.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

public class CloudFitterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> reflectClassMethodMap) {
        ReflectClassMethod reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.cloud.CloudModel");
        reflectClassMethod.setMethod("load");
        // The key is the literal /cloudtranfer as it stands, and its method is load.
        reflectClassMethodMap.put("/cloudtranfer", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.cloud.CloudModel");
        reflectClassMethod.setMethod("play");
        // /cloudplay uses play, the same method name ParseRequest sets for a GET whose category is
        // play, but on a different class name.
        reflectClassMethodMap.put("/cloudplay", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.cloud.CloudModel");
        reflectClassMethod.setMethod("auth2code");
        // For each auth route the path text equals the method name: /auth2code, /pcloudauth2code
        // and /boxauth2code.
        reflectClassMethodMap.put("/auth2code", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.cloud.CloudModel");
        reflectClassMethod.setMethod("pcloudauth2code");
        reflectClassMethodMap.put("/pcloudauth2code", reflectClassMethod);

        reflectClassMethod = new ReflectClassMethod();
        reflectClassMethod.setClassName("com.zenrivio.apptrans.model.cloud.CloudModel");
        reflectClassMethod.setMethod("boxauth2code");
        reflectClassMethodMap.put("/boxauth2code", reflectClassMethod);
    }
}
