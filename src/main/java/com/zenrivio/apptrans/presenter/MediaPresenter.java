/*
 * Same flow as FilePresenter, but over an ICMediaModel. list passes the page request to the model
 * with show as its callback, and delete tells the model first and the view after.
 */
package com.zenrivio.apptrans.presenter;

import com.zenrivio.apptrans.cmodel.common.ICMediaModel;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.IMediaView;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;

/**
 * Joins a media list screen to its model: the model's pages go to view.list.
 */
public class MediaPresenter<V extends IMediaView> extends ListPresenter<V> {
    private ICMediaModel model;

    public MediaPresenter(V view) {
        super(view);
    }

    /**
     * Must be set before list or delete, which use model without checking it.
     */
    public void setModel(ICMediaModel model) {
        this.model = model;
    }

    /**
     * A null request asks the model for everything it has.
     */
    @SuppressWarnings("unchecked")
    public void list(PageQueryRequestModel requestModel) {
        model.list(requestModel, this::show);
    }

    public void delete(DeleteRequestModel requestModel) {
        model.delete(requestModel);
        deleted();
    }
}
