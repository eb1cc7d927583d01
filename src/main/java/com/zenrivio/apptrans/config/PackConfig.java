/*
 * Singleton pool that holds lists of file paths under a guid until they are taken back. put stores
 * a list once per guid, and remove hands that list out and deletes the entry.
 */
package com.zenrivio.apptrans.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//临时单例包文件池

public class PackConfig {
    //线程安全的单例模式
    private static volatile PackConfig instance;
    private Map<String, List<String>> filePool = new HashMap<>();

    public static PackConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new PackConfig();
                }
            }
        }
        return instance;
    }

    private PackConfig() {

    }

    /**
     * Returns false and keeps the existing list when the guid is already present.
     */
    public boolean put(String guid, List<String> fileList) {
        if (!filePool.containsKey(guid)) {
            filePool.put(guid, fileList);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for an unknown guid; after removal the guid can be put again.
     */
    public List<String> remove(String guid) {
        if (filePool.containsKey(guid)) {
            List<String> fileArray = filePool.get(guid);
            filePool.remove(guid);
            return fileArray;
        } else {
            return null;
        }

    }
}
