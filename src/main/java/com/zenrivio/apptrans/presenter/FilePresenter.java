/*
 * Connects a file-browsing screen to an ICFileModel that is set after construction. list and
 * delete go to the model, and results come back through ListPresenter's show and deleted. play
 * hands a file to a new PlayModel.
 */
package com.zenrivio.apptrans.presenter;

import android.content.Context;

import com.zenrivio.apptrans.cmodel.common.ICFileModel;
import com.zenrivio.apptrans.play.PlayModel;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.IFileView;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.protocol.request.file.FileListRequestData;

/**
 * Joins a file browser screen to its model: a folder's listing goes to view.list.
 */
public class FilePresenter<V extends IFileView> extends ListPresenter<V> {
    private ICFileModel model;

    public FilePresenter(V view) {
        super(view);
    }

    /**
     * Must be called before list or delete, which use model without checking it.
     */
    public void setModel(ICFileModel model) {
        this.model = model;
    }

    @SuppressWarnings("unchecked")
    public void list(FileListRequestData requestData) {
        model.list(requestData, this::show);
    }

    public void delete(DeleteRequestModel requestModel) {
        model.delete(requestModel);
        // The view hears of the delete as soon as model.delete returns.
        deleted();
    }

    public void play(Context context, FileMetaViewData data) {
        new PlayModel().play(context, data);
    }
}
