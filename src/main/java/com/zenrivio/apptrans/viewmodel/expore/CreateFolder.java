/*
 * Creates a folder through FileUtil. Only when that succeeds does it build an unselected folder
 * entry and pass it to the callback; on failure the callback is never called.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;

import java.io.File;

public class CreateFolder {

    public static void start(String path, String name, CallBack back) {
        if (FileUtil.createFolder(path, name)) {
            File file = new File(path + "/" + name);
            FileMetaViewData viewData = new FileMetaViewData();
            viewData.setFileId(file.getAbsolutePath());
            viewData.setSelect(false);
            viewData.setSize(file.length());
            // The creation time is the clock at this call, not a value read from the file system.
            viewData.setCreateTime(System.currentTimeMillis());
            viewData.setParentId(path);
            viewData.setFolder(true);
            viewData.setName(file.getName());
            back.createFolderSuccess(viewData);
        }
    }

    public interface CallBack {
        void createFolderSuccess(FileMetaViewData data);
    }
}
