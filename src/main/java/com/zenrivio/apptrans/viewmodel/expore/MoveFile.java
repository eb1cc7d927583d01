/*
 * Moves each row's file, found by its getFileId path, with File.renameTo. start resolves the
 * target folder once, does the moves on RxJavaUtil's worker, and calls back on the main thread
 * with only the moves that succeeded. A failed file is skipped, not retried, and any shortfall
 * shows one toast. The removed list is filled on the worker and handed to the callback afterwards.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import android.app.Activity;
import android.os.Environment;
import android.widget.Toast;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.apptrans.widget.ToastUIView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Moves the files and folders into the target folder ("/" is the storage root) off the main
 * thread; a name already there gets a free "name(1)" form. The media store follows both paths.
 */
public class MoveFile<T extends FileMetaViewData> {
    private final Activity activity;
    private final List<T> files;
    private final String targetFolder;
    private final CallBack<T> callBack;

    public interface CallBack<T> {
        /**
         * On the main thread: the rows that moved, and their new paths.
         */
        void moved(List<T> removed, List<String> results);
    }

    public MoveFile(Activity activity, List<T> files, String targetFolder, CallBack<T> callBack) {
        this.activity = activity;
        this.files = files;
        this.targetFolder = targetFolder;
        this.callBack = callBack;
    }

    public void start() {
        // isRootDirectory turns the root into the external storage path, so a move to "/" lands in
        // shared storage.
        String folder = FileUtil.isRootDirectory(targetFolder) ? Environment.getExternalStorageDirectory().getAbsolutePath() : targetFolder;
        List<T> removed = new ArrayList<>();
        new RxJavaUtil<List<String>>().syncRun(files, list -> {
            List<String> results = new ArrayList<>();
            for (T file : list) {
                File source = new File(file.getFileId());
                // Names are picked one file at a time, after the earlier moves of the same batch.
                File target = new File(folder, FileUtil.getUniqueFileName(folder, source.getName()));
                // renameTo returns false instead of throwing, for example across storage volumes;
                // that file stays where it was and is not reported.
                if (source.renameTo(target)) {
                    // Both paths are synced, so the old entry can go and the new one appear.
                    FileUtil.sync(source.getAbsolutePath());
                    FileUtil.sync(target.getAbsolutePath());
                    removed.add(file);
                    results.add(target.getAbsolutePath());
                }
            }
            return results;
        }, results -> {
            // For example, if 3 of 5 files moved, the failure toast shows and the callback still
            // gets the 3.
            if (results.size() < files.size()) {
                ToastUIView.makeText(activity, R.string.move_failed, Toast.LENGTH_SHORT).show();
            }
            callBack.moved(removed, results);
        });
    }
}
