/*
 * Reads one value by key from the bundled config.properties asset, loading the file again on every
 * call.
 */
package com.zenrivio.apptrans.config;

import android.content.Context;

import com.zenrivio.apptrans.MainApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * 常量配置
 */
public class PropConfig {
    public PropConfig() {
    }

    /**
     * 获取属性配置
     * @param key
     * @return
     */
    public String getPropertiesURL(String key){
        String baseURL = null;
        Context cxt = MainApplication.getContext();
        Properties pro = new Properties();
        // Any failure, including a missing asset or a null context, is printed and gives null; a
        // missing key also gives null.
        try (InputStream in = cxt.getAssets().open("config.properties")) {
            pro.load(in);
            baseURL = pro.getProperty(key);//通过key获取相应的属性值
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseURL;
    }
}
