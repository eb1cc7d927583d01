/*
 * Every call opens the same private preferences file, and each write commits one key with apply.
 * Lists go through FastTransJson to a JSON string and back with an element class, so getDataList
 * reads what saveDataList wrote.
 */
package com.zenrivio.apptrans.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Small values kept in the app's SharedPreferences file (named after the package). Lists are
 * kept as JSON.
 */
public class SavePreference {

    private static SharedPreferences preferences(Context context) {
        // Android caches the SharedPreferences object per name, so looking it up on each call is
        // cheap.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean, Integer, Long or Float as such and anything else as its text.
     */
    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A Double, a String or any other object is stored as its toString, e.g. 1.5 as "1.5".
            // A null value removes the key, as putString with null does.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, without reporting a
        // result.
        editor.apply();
    }

    /**
     * Null when nothing is stored under key.
     */
    public static String getStr(Context context, String key) {
        // A key must be read with the getter for the type it was saved as; getStr on a key saved
        // as an Integer throws ClassCastException.
        return preferences(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    public static <T> void saveDataList(Context context, String key, List<T> list) {
        save(context, key, FastTransJson.toJson(list));
    }

    /**
     * The stored list, or an empty one; either can be changed by the caller.
     */
    public static <T> List<T> getDataList(Context context, String key, Class<T> clazz) {
        List<T> list = FastTransJson.fromToListJson(getStr(context, key), clazz);
        return list == null ? new ArrayList<>() : list;
    }
}
