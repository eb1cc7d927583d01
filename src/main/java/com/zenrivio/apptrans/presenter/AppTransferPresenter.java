package com.zenrivio.apptrans.presenter;

import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.view.viewinterface.ITransferView;

/**
 * The transfer screen's presenter: it ends the connection to the other device.
 */
public class AppTransferPresenter {
    private ITransferView view;

    public AppTransferPresenter(ITransferView view) {
        this.view = view;
    }

    public void attachView(ITransferView view) {
        this.view = view;
    }

    public void dettachView() {
        view = null;
    }

    public void disConnect() {
        new CConnectModel().disConnect();
    }
}
