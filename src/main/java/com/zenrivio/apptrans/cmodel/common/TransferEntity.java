/*
 * Pairs one file type with its list of paths. TransferPaths reads only the paths of the first
 * entity and empties that list once its loop is done.
 */
package com.zenrivio.apptrans.cmodel.common;

import java.util.List;

/**
 * Files of one type to send. For apks each path is an ApkTransEntity as JSON; for contacts it is a preference key.
 */
public class TransferEntity {
    private String fileType;
    private List<String> paths;

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }
}
