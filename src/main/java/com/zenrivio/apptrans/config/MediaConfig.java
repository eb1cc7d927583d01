/*
 * Lazily created singleton that caches a map from media bucket keys to folder names and also holds
 * the screen width and height. Entries are added with put and read through getAlbumFolder. On a
 * miss, getAlbumFolder calls PhotoModel.albumList() and then checks the map again, so the retry
 * finds the key only if that call, or something else, has added it by then.
 */
package com.zenrivio.apptrans.config;

import com.zenrivio.apptrans.model.media.photo.PhotoModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 媒体宿主目录 名称映射 .参考{@link PhotoModel#albumList()}
 */
public class MediaConfig {
    private static volatile MediaConfig instance;
    private Map<String, String> bucketMap = new HashMap<>();
    /**
     * Screen width and height stay 0 until their setters are called.
     */
    private int screenWidth;
    private int screenHeight;

    public static MediaConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new MediaConfig();
                }
            }
        }
        return instance;
    }

    private MediaConfig() {

    }

    /**
     * The first value wins: a later put for the same bucket is ignored, so a stored name is never
     * overwritten.
     */
    public void put(String bucket, String bucketName) {
        if (!bucketMap.containsKey(bucket)) {
            bucketMap.put(bucket, bucketName);
        }
    }

    /***
     * 获取指定名称的 宿主父级名
     * @param folderName
     * @return
     */
    public String getAlbumFolder(String folderName) {
        if (bucketMap.containsKey(folderName)) {
            return bucketMap.get(folderName);
        } else {
            //保证有一个默认的目录 名
            new PhotoModel().albumList();
            if (bucketMap.containsKey(folderName)) {
                return bucketMap.get(folderName);
            }
        }
        // Returns null when the key is still absent after the rescan, so callers must handle null.
        return null;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
