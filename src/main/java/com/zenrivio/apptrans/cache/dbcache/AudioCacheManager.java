/*
 * A process-wide singleton holding audio rows grouped by parent folder path. A loader replaces the
 * whole map through setAudioBeanListMap, and readers pull one folder or all of them through
 * getAudioBeanListMap.
 */
package com.zenrivio.apptrans.cache.dbcache;

import com.zenrivio.apptrans.bean.AudioBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio table's rows, kept by parent folder.
 */
public class AudioCacheManager {
    private static volatile AudioCacheManager instance;
    private Map<String, List<AudioBean>> audioBeanListMap = new HashMap<>();

    /**
     * Double-checked locking on the volatile field creates the single instance lazily, and only
     * once across threads.
     */
    public static AudioCacheManager getInstance() {
        if (instance == null) {
            synchronized (AudioCacheManager.class) {
                if (instance == null) {
                    instance = new AudioCacheManager();
                }
            }
        }
        return instance;
    }

    private AudioCacheManager() {

    }

    /**
     * The rows of one folder, or of every folder when parentDir is null; empty when none.
     */
    public List<AudioBean> getAudioBeanListMap(String parentDir) {
        // The null case builds a fresh combined list in the HashMap's iteration order, which is
        // not fixed. A named folder returns the stored list itself, so changes made to it alter
        // the cache.
        if (parentDir == null) {
            List<AudioBean> all = new ArrayList<>();
            for (List<AudioBean> list : audioBeanListMap.values()) {
                all.addAll(list);
            }
            return all;
        }
        List<AudioBean> list = audioBeanListMap.get(parentDir);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Stores the caller's map itself, not a copy.
     */
    public void setAudioBeanListMap(Map<String, List<AudioBean>> audioBeanListMap) {
        this.audioBeanListMap = audioBeanListMap;
    }
}
