/*
 * Finds the phone's storage roots and their sizes. getSdcardList asks Android for the app's own
 * folder on every volume, keeps the mounted secondary ones and trims each back to the volume root.
 * getInfo and getExtSDCardPaths both put the primary storage first and then those roots: the first
 * as StorageData with sizes from StatFs, the second as bare paths. Each call of getSdcardList also
 * stores the first card in ServerConfig, which SdcardFileModel reads as its root.
 */
package com.zenrivio.apptrans.model.device;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.protocol.response.device.StorageData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's storage: its shared internal storage and any removable SD card.
 */
public class DeviceStorage {
    /**
     * The storageKind values written into StorageData, telling the primary storage from an SD
     * card.
     */
    public static final String KIND_INTERNAL = "internal";
    public static final String KIND_SDCARD = "sdcard";
    /**
     * The part of an app's own folder that follows a volume's root.
     */
    private static final String APP_FOLDER = "/Android/data/";

    public List<StorageData> getInfo() {
        List<StorageData> list = new ArrayList<>();
        list.add(getStorageData("Internal storage", KIND_INTERNAL, Environment.getExternalStorageDirectory().getAbsolutePath()));
        List<String> sdcards = new ArrayList<>();
        getSdcardList(sdcards);
        for (String sdcard : sdcards) {
            list.add(getStorageData("SD card", KIND_SDCARD, sdcard));
        }
        return list;
    }

    /**
     * Adds the root of every mounted removable SD card; the first one becomes the secondary
     * sdcard path of ServerConfig.
     */
    public void getSdcardList(List<String> sdcards) {
        Context context = MainApplication.getContext();
        // One entry per volume the app can keep files on; an entry is null while its volume is
        // unavailable, hence the null check below.
        File[] dirs = context.getExternalFilesDirs(null);
        // The first folder is on the primary (internal) storage.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // E.g. "/storage/XXXX-XXXX/Android/data/app/files" is cut to "/storage/XXXX-XXXX";
            // when the folder name is absent (index -1), the whole path is kept.
            int index = path.indexOf(APP_FOLDER);
            sdcards.add(index > 0 ? path.substring(0, index) : path);
        }
        // When no card is found, the earlier secondary path is left as it was.
        if (!sdcards.isEmpty()) {
            ServerConfig.getInstance().setSecondarySdcardPath(sdcards.get(0));
        }
    }

    /**
     * The internal storage root first, then the SD card roots.
     */
    public List<SdcardData> getExtSDCardPaths() {
        List<SdcardData> paths = new ArrayList<>();
        paths.add(new SdcardData(Environment.getExternalStorageDirectory().getAbsolutePath()));
        List<String> sdcards = new ArrayList<>();
        getSdcardList(sdcards);
        for (String sdcard : sdcards) {
            paths.add(new SdcardData(sdcard));
        }
        return paths;
    }

    private StorageData getStorageData(String description, String kind, String rootPath) {
        StorageData storageData = new StorageData();
        storageData.setDescription(description);
        storageData.setStorageKind(kind);
        storageData.setRootPath(rootPath);
        // getTotalBytes is the volume's whole size; getAvailableBytes is the free space available
        // to applications.
        StatFs statFs = new StatFs(rootPath);
        storageData.setTotalSize(statFs.getTotalBytes());
        storageData.setAvailable(statFs.getAvailableBytes());
        return storageData;
    }
}
