/*
 * start opens FileInputNameDialog with the current name filled in and newlines filtered out, then
 * renames within the same parent folder on confirm. The dialog callback's boolean decides whether
 * the dialog closes, and the CallBack fires only when it returns true. Nothing happens unless
 * exactly one item is selected.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import android.text.InputFilter;
import android.view.View;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.filter.CharFilter;
import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.apptrans.widget.FileInputNameDialog;

import java.io.File;

/**
 * Asks for a new name for the one selected file or folder and renames it in its folder. The
 * dialog stays open (marked red) when a file of that name exists or the rename fails.
 */
public class RenameFile<T extends BaseSortViewData> {
    private final View anchor;
    private final int selectedCount;
    private final T item;
    private final CallBack<T> callBack;

    public interface CallBack<T> {
        void renamed(T item, String newName, String newPath, String oldPath);
    }

    public RenameFile(View anchor, int selectedCount, T item, CallBack<T> callBack) {
        this.anchor = anchor;
        this.selectedCount = selectedCount;
        this.item = item;
        this.callBack = callBack;
    }

    public void start() {
        if (selectedCount != 1) {
            return;
        }
        // The path comes from getFileId for file rows and from getUrl otherwise, so the item must
        // be one of these two types or the cast fails.
        File old = new File(item instanceof FileMetaViewData ? ((FileMetaViewData) item).getFileId() : ((AudioViewData) item).getUrl());
        FileInputNameDialog.start(anchor.getContext(), new InputFilter[]{CharFilter.newlineCharFilter()},
                R.string.rename, old.getName(), R.string.rename, name -> {
                    File target = new File(old.getParentFile(), name);
                    // An unchanged name skips the rename and still reports success, with old and
                    // new paths equal. For example, renaming "a.mp3" to "b.mp3" fails if b.mp3
                    // already exists, before renameTo is even tried.
                    if (!name.equals(old.getName()) && (target.exists() || !old.renameTo(target))) {
                        return false;
                    }
                    callBack.renamed(item, name, target.getAbsolutePath(), old.getAbsolutePath());
                    return true;
                });
    }
}
