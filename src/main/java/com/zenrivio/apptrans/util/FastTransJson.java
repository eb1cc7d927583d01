/*
 * One static Gson serves every call; Gson instances are thread-safe, so sharing it needs no lock.
 */
package com.zenrivio.apptrans.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON through one shared Gson. Null or empty text reads as null.
 */
public class FastTransJson {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromToJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> List<T> fromToListJson(String json, Class<T> clazz) {
        // getParameterized builds the List<clazz> type, so elements come back as clazz objects
        // rather than generic maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
