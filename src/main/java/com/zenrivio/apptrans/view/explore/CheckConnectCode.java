/*
 * Routes a transfer tap by connection state. With no connection it tells the caller to start
 * connecting; with a connection it opens the nearby menu screen through a MainMenuVM built from
 * the same activity.
 */
package com.zenrivio.apptrans.view.explore;

import android.app.Activity;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.viewmodel.connect.MainMenuVM;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class CheckConnectCode {
    private Activity activity;
    private MainMenuVM mainMenuVM;

    public CheckConnectCode(Activity activity) {
        this.activity = activity;
        mainMenuVM = new MainMenuVM(activity, activity);
    }

    /**
     * 1：已连接 2：无连接
     */
    public String getCheckCode() {
        // The state comes from the RemoteServerConfig singleton and is read fresh on each call.
        if (RemoteServerConfig.getInstance().isConnectState()) {
            return "1";
        } else {
            return "2";
        }
    }

    public void setTransferClick(int store, IConsumer<Boolean> connect) {
        // getCheckCode is read again for each branch, so the state is sampled up to twice. A null
        // consumer makes the disconnected case do nothing.
        if ("2".equals(getCheckCode())) {
            if (connect != null) {
                connect.accept(true);
            }

        } else if ("1".equals(getCheckCode())) {
            changeToGuide();

        } else {
            changeToGuide();
        }
    }

    /**
     * 跳转指南页面
     */
    private void changeToGuide() {
        mainMenuVM.handle(R.id.item_nav_menu_nearby);
    }

    /**
     * 断开连接，跳到指南页
     */
    private void disConnect() {
        new CConnectModel().disConnect();
        changeToGuide();
    }

}
