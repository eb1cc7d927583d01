/*
 * Holds the display name and file path of one apk to send; the constructor sets both and nothing
 * changes them afterwards.
 */
package com.zenrivio.apptrans.cmodel.apk;

public class ApkTransEntity {
    private String name;
    private String path;

    public ApkTransEntity(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
