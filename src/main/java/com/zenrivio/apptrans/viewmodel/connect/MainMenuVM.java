/*
 * Routes navigation-menu item ids to actions. Scanning and QR display are delegated to a
 * WifiConnectVM built from the same activity and context. handle covers the scan item: it scans
 * when not connected and otherwise asks to disconnect. handleNewDraw covers about, this device's
 * QR code, sharing and feedback mail. Both methods return true for any id, including ids they do
 * not recognise. After a confirmed disconnect succeeds, scanning starts again.
 */
package com.zenrivio.apptrans.viewmodel.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.about.AboutActivity;
import com.zenrivio.apptrans.widget.SetDialogView;

public class MainMenuVM {
    private WifiConnectVM wifiConnectVM;
    private Context context;
    private static final String TAG = MainMenuVM.class.getName();

    public MainMenuVM(Activity activity, Context context) {
        wifiConnectVM = new WifiConnectVM(activity, context);
        this.context = context;
    }

    public boolean handle(int itemId) {
        if (itemId == R.id.item_nav_menu_scan) {
            // Exceptions from the state check or the scan are logged and swallowed, so the item is
            // still reported as handled.
            try {
                if (!RemoteServerConfig.getInstance().isConnectState()) {
                    // 处理执行搜索
                    wifiConnectVM.scanConnecte();
                } else {
                    // 断开连接
                    showDisConnect();
                }
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "handle main menu ex:" + e.getMessage());
            }
        }
        return true;
    }

    public boolean handleNewDraw(int itemId) {
        if (itemId == R.id.about) {
            try {
                context.startActivity(new Intent(context, AboutActivity.class));
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "handle main menu ex:" + e.getMessage());
            }
        } else if (itemId == R.id.my_qr_code) {
            // this phone's own code, for another phone to scan
            wifiConnectVM.showQrcode();
        } else if (itemId == R.id.recommend_anytrans) {
            // Shares the text of the sharelink string resource through a system chooser shown
            // without a title.
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.more_tv_sharelink));
                context.startActivity(Intent.createChooser(shareIntent, null));
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "handle main menu ex:" + e.getMessage());
            }
        } else if (itemId == R.id.feedback) {
            try {
                // The mailto address comes from a string resource, and the subject and body are
                // preset empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + context.getString(R.string.support_zenrivio)));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                context.startActivity(intent);
            } catch (Exception e) {
                // startActivity throws ActivityNotFoundException when no app handles mailto. That
                // case is only logged, and this nested try keeps a logging failure from escaping.
                try {
                    e.printStackTrace();
                    LogMessagerUtil.error(this.getClass(), "没有安装邮件应用");
                } catch (Exception ex) {
                    LogMessagerUtil.logERROR(TAG, "handle main menu ex:" + ex.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Cancel does nothing; only confirm goes on to disConnect. The four strings after the callback
     * are the title, the content and the two button labels.
     */
    private void showDisConnect() {
        // 警告总是否继续断开连接
        new SetDialogView(context).setDialog(context, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                disConnect();
            }

            @Override
            public void cancel(View view) {
            }
        }, context.getString(R.string.dialog_disconnect_normal_title), context.getString(R.string.dialog_disconnect_normal_content), context.getString(R.string.cancel), context.getString(R.string.dialog_disconnect_normal_diaconnect));
    }

    /**
     * 断开连接
     */
    private void disConnect() {
        // The callback's state reports whether the disconnect succeeded. Scanning restarts only
        // when it is true and the scan view model exists.
        CConnectModel cConnectModel = new CConnectModel();
        cConnectModel.disConnect(state -> {
            if (state && wifiConnectVM != null) {
                wifiConnectVM.scanConnecte();
            }
        });
    }
}
