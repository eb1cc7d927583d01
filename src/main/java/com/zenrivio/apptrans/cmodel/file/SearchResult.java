/*
 * Pairs one page of found file metadata with the search's ProgressData, so both reach the consumer
 * as one value. It is a plain holder with no logic, and either field stays null until it is set.
 */
package com.zenrivio.apptrans.cmodel.file;

import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import java.util.List;

/**
 * One page of a file search with the search's progress.
 */
public class SearchResult {
    private List<FileMetaData> datas;
    private ProgressData progressData;

    public List<FileMetaData> getDatas() {
        return datas;
    }

    public void setDatas(List<FileMetaData> datas) {
        this.datas = datas;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }
}
