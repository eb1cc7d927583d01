/*
 * A singleton keeping one list of message threads, which a writer replaces whole with
 * setThreadsEntities and readers get back unchanged.
 */
package com.zenrivio.apptrans.cache.dbcache;

import com.zenrivio.apptrans.bean.sms.ThreadsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The message threads last read from the phone.
 */
public class SmsCacheManager {
    private static volatile SmsCacheManager instance;
    private List<ThreadsEntity> threadsEntities = new ArrayList<>();

    public static SmsCacheManager getInstance() {
        if (instance == null) {
            synchronized (SmsCacheManager.class) {
                if (instance == null) {
                    instance = new SmsCacheManager();
                }
            }
        }
        return instance;
    }

    private SmsCacheManager() {

    }

    /**
     * Returns the stored list itself, which starts empty rather than null; a null passed to the
     * setter is stored as is.
     */
    public List<ThreadsEntity> getThreadsEntities() {
        return threadsEntities;
    }

    public void setThreadsEntities(List<ThreadsEntity> threadsEntities) {
        this.threadsEntities = threadsEntities;
    }
}
