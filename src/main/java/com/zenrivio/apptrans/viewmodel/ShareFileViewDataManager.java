/*
 * Keeps one process-wide holder. getInstance creates it lazily with double-checked locking, and
 * the volatile field keeps other threads from seeing a half-built instance.
 */
package com.zenrivio.apptrans.viewmodel;

import com.zenrivio.apptrans.cmodel.common.ICFileModel;

/**
 * Holds the file model of the open file browser, for the screens it starts.
 */
public class ShareFileViewDataManager {
    private static volatile ShareFileViewDataManager instance;
    /**
     * Null until a screen sets it; the last value set wins.
     */
    private ICFileModel fileModel;

    private ShareFileViewDataManager() {
    }

    public static ShareFileViewDataManager getInstance() {
        if (instance == null) {
            synchronized (ShareFileViewDataManager.class) {
                if (instance == null) {
                    instance = new ShareFileViewDataManager();
                }
            }
        }
        return instance;
    }

    public ICFileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(ICFileModel fileModel) {
        this.fileModel = fileModel;
    }
}
