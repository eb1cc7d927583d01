package com.zenrivio.apptrans.presenter;

import com.zenrivio.apptrans.cmodel.common.ICMediaModel;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.IMediaView;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;

/**
 * Joins a media list screen to its model: the model's pages go to view.list.
 */
public class MediaPresenter<V extends IMediaView> {
    private V view;
    private ICMediaModel model;

    public MediaPresenter(V view) {
        this.view = view;
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void dettachView() {
        view = null;
    }

    public void setModel(ICMediaModel model) {
        this.model = model;
    }

    /**
     * A null request asks the model for everything it has.
     */
    @SuppressWarnings("unchecked")
    public void list(PageQueryRequestModel requestModel) {
        model.list(requestModel, result -> {
            if (view != null) {
                view.list(result);
            }
        });
    }

    public void delete(DeleteRequestModel requestModel) {
        model.delete(requestModel);
        if (view != null) {
            view.delete();
        }
    }
}
