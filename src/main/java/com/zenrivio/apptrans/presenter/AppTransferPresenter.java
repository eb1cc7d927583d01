/*
 * Gives the transfer screen one action, disconnecting, through a new CConnectModel on each call;
 * the view is only kept by the base class.
 */
package com.zenrivio.apptrans.presenter;

import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.view.viewinterface.ITransferView;

/**
 * The transfer screen's presenter: it ends the connection to the other device.
 */
public class AppTransferPresenter extends BasePresenter<ITransferView> {

    public AppTransferPresenter(ITransferView view) {
        super(view);
    }

    public void disConnect() {
        new CConnectModel().disConnect();
    }
}
