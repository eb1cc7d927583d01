/*
 * Reuses ManagerFileAdapter with its own unshared selection map and a notify function that returns
 * true without acting on any event.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;

import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;

import java.util.HashMap;
import java.util.List;

/**
 * The folder rows of the move-target picker: file rows without select mode.
 */
public class TransferCloudTargetFileAdapter extends ManagerFileAdapter {

    public TransferCloudTargetFileAdapter(Context context, List<FileMetaViewData> list) {
        super(context, list, new HashMap<>(), event -> true);
    }

    /**
     * Shows these rows. The picker hands over a new list object, which becomes the one shown.
     */
    public void addItems(List<FileMetaViewData> items) {
        // Replaces the reference, so later changes to the old list no longer reach this adapter.
        list = items;
        notifyDataSetChanged();
    }
}
