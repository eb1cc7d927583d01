/*
 * A dialog-style activity that reads a "type" extra and shows one confirm/cancel prompt for it:
 * closing the notification, accepting a device connection, BLE or Bluetooth pairing, an incoming
 * transfer, trusting a device, or a rating dialog after a transfer. The two SMS types show no
 * prompt and only forward to PermissionActivity. Each answer is passed on through EventBus posts
 * or direct calls to the connection, transfer and trust models, and then the activity finishes
 * itself. It registers on EventBus after building the prompt, so a CancelConnection event, or a
 * WaitTrustTimeOut for its own serviceId, can close it from outside.
 */
package com.zenrivio.apptrans.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.eventbus.CancelConnection;
import com.zenrivio.apptrans.eventbus.CloseNotificationMessage;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.HotSportPair;
import com.zenrivio.apptrans.eventbus.OpenHotSport;
import com.zenrivio.apptrans.eventbus.RequestConnection;
import com.zenrivio.apptrans.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.apptrans.eventbus.TransferAskDialogResult;
import com.zenrivio.apptrans.model.connection.TrustDevice;
import com.zenrivio.apptrans.model.connection.WaitTrustTimeOut;
import com.zenrivio.apptrans.radar.RadarClientManager;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.widget.SetDialogView;
import com.zenrivio.apptrans.widget.TransferCompletedDialog;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialogActivity extends Activity {
    /**
     * Public static flag, true from the start of onCreate until onDestroy. It is set even on the
     * early-finish path. There is one flag for all instances, so it reflects the most recent
     * create or destroy.
     */
    public static boolean show = false;
    public static final String OPEN_DEVICE_CONNECT = "open_device_connect";
    public static final String CLOSE_NOTIFICATION = "close_notification";
    public static final String OPEN_RESET_DEFAULT_MESSAGE = "open_reset_default_message";
    public static final String OPEN_SET_DEFAULT_MESSAGE = "open_set_default_message";
    public static final String OPEN_BLE_CONNECT = "open_ble_connect";
    public static final String OPEN_BLUETOOTH_CONNECT = "open_bluetooth_connect";
    public static final String TRANSFER_ASK = "transfer_ask";
    public static final String TRUST_ASK = "trust_ask";
    public static final String OPEN_FIVE_STAR = "open_five_star";
    /**
     * Set only by openTrustAsk. It stays null for every other type, so WaitTrustTimeOut events
     * never close those prompts.
     */
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = true;
        // With no type there is nothing to show. The activity finishes and returns before EventBus
        // registration.
        if (TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
            finish();
            return;
        }

        String type = getIntent().getStringExtra("type");
        switch (type) {
            case CLOSE_NOTIFICATION:
                new SetDialogView(this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View dlg) {
                        EventBusSendMsg.post(new CloseNotificationMessage());
                        finish();
                    }

                    @Override
                    public void cancel(View dlg) {
                        finish();
                    }
                }, getString(R.string.photodelete_dialog_tv_notice), getString(R.string.quit_notification_error));
                break;
            case OPEN_DEVICE_CONNECT:
                openDeviceConnect();
                break;
            case OPEN_SET_DEFAULT_MESSAGE: {
                // Both SMS cases start PermissionActivity and finish at once without a prompt.
                // They differ only in the permissionKind value, "setDefaultSMSApp" here and
                // "resetDefaultSMSApp" below.
                Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this, PermissionActivity.class);
                intent.putExtra("permissionKind", "setDefaultSMSApp");
                this.startActivity(intent);
                finish();
                break;
            }
            case OPEN_RESET_DEFAULT_MESSAGE: {
                Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(this, PermissionActivity.class);
                intent.putExtra("permissionKind", "resetDefaultSMSApp");
                this.startActivity(intent);
                finish();
                break;
            }
            case OPEN_BLE_CONNECT:
                openBleConnect();
                break;
            case OPEN_BLUETOOTH_CONNECT:
                openBluetoothConnect();
                break;
            case TRANSFER_ASK:
                openTransferAsk();
                break;
            case TRUST_ASK:
                openTrustAsk();
                break;
            case OPEN_FIVE_STAR:
                TransferCompletedDialog dialog = new TransferCompletedDialog(this);
                // The dismiss listener finishes the activity however the rating dialog closes. If
                // prepareData rejects the data extra, no dialog is shown and the activity finishes
                // directly.
                dialog.setOnDismissListener(dialog1 -> finish());
                if (dialog.prepareData(getIntent().getStringExtra("data"))) {
                    dialog.show();
                } else {
                    finish();
                }
                break;
            // An unknown type shows nothing and does not finish here. The activity stays until a
            // CancelConnection event or another call to finish.
            default:
                break;
        }
        // Registration comes after the switch, so it also happens for cases that have already
        // called finish. Those instances are unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void openTrustAsk() {
        serviceId = getIntent().getStringExtra("serviceId");
        String deviceName = getIntent().getStringExtra("deviceName");
        TrustDevice trustDevice = RemoteServerConfig.getInstance().getTrustDevice();
        // Confirm records "allow" and cancel records "refuse" for this serviceId on the shared
        // TrustDevice. Either way the activity then finishes.
        new SetDialogView(this).setDialog(DialogActivity.this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View dlg) {
                trustDevice.change(serviceId, "allow");
                finish();
            }

            @Override
            public void cancel(View dlg) {
                trustDevice.change(serviceId, "refuse");
                finish();
            }
        }, this.getString(R.string.transfer_ask_title), StringUtils.format(this.getString(R.string.trust_device), deviceName), this.getString(R.string.refuse), this.getString(R.string.receive));
    }

    /**
     * Closes the trust prompt when the wait for an answer times out for the same service. An empty
     * or null serviceId matches nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WaitTrustTimeOut timeOut) {
        if (!TextUtils.isEmpty(serviceId) && serviceId.equals(timeOut.getServiceId())) {
            finish();
        }
    }

    private void openTransferAsk() {
        String ip = getIntent().getStringExtra("ip");
        String groupId = getIntent().getStringExtra("groupId");
        String deviceName = getIntent().getStringExtra("deviceName");
        // totalCount defaults to 0 when the extra is missing. It fills the second placeholder of
        // the detail text, after the device name.
        long totalCount = getIntent().getLongExtra("totalCount", 0);
        // Accepting posts a TransferAskDialogResult with allow set for this groupId. Refusing is
        // sent straight back to the sender at ip as a TransferAnswer with allow false, and its
        // result callback is ignored.
        new SetDialogView(this).setDialog(DialogActivity.this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View dlg) {
                TransferAskDialogResult result = new TransferAskDialogResult();
                result.setAllow(true);
                result.setGroupId(groupId);
                EventBusSendMsg.post(result);
                finish();
            }

            @Override
            public void cancel(View dlg) {
                CTransferPairModel model = new CTransferPairModel();
                TransferAnswer answer = new TransferAnswer();
                answer.setGroupId(groupId);
                answer.setAllow(false);
                model.transferAnswer(ip, answer, aBoolean -> {
                });

                finish();
            }
        }, this.getString(R.string.transfer_ask_title), StringUtils.format(this.getString(R.string.tansfer_ask_detail), deviceName, totalCount), this.getString(R.string.refuse), this.getString(R.string.receive));
    }

    private void openBleConnect() {
        // For this type, the data extra holds the hotspot code that is shown in the prompt text.
        String hotSportCode = getIntent().getStringExtra("data");
        String content = StringUtils.format(this.getString(R.string.radar_connecting_ask), hotSportCode);
        new SetDialogView(this).setDialog(DialogActivity.this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View dlg) {
                // Confirm posts the accepted pair result first and then OpenHotSport. Cancel only
                // posts a refused pair result.
                EventBusSendMsg.post(new HotSportPair(true));
                EventBusSendMsg.post(new OpenHotSport(false, true));
                finish();
            }

            @Override
            public void cancel(View dlg) {
                EventBusSendMsg.post(new HotSportPair(false));
                finish();
            }
        }, this.getString(R.string.photodelete_dialog_tv_notice), content, this.getString(R.string.cancel), this.getString(R.string.confirm));
    }

    private void openBluetoothConnect() {
        // The data extra must be non-null. The whole QR text is kept, because confirm posts all of
        // it and not only the parsed name.
        String qrCode = getIntent().getStringExtra("data");
        // The device name is the text between "NAME:" and the last ";DE". For example,
        // "...NAME:Pixel;DE..." gives "Pixel". Without ";DE" after the name, it runs to the end.
        int nameStart = qrCode.indexOf("NAME:") + 5;
        int nameEnd = qrCode.lastIndexOf(";DE");
        String deviceName = qrCode.substring(nameStart, nameEnd < nameStart ? qrCode.length() : nameEnd);
        String content = StringUtils.format(this.getString(R.string.radar_connecting_ask), deviceName);
        new SetDialogView(this).setDialog(DialogActivity.this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View dlg) {
                EventBusSendMsg.post(new HotSportPair(true));
                ScanQrcodeEventMessage scanResult = new ScanQrcodeEventMessage();
                // The full QR string is posted as a scan result with the bluetooth flag set, after
                // the accepted pair result.
                scanResult.setResult(qrCode);
                scanResult.setBluetooth(true);
                EventBusSendMsg.post(scanResult);
                finish();
            }

            @Override
            public void cancel(View dlg) {
                EventBusSendMsg.post(new HotSportPair(false));
                finish();
            }
        }, this.getString(R.string.photodelete_dialog_tv_notice), content, this.getString(R.string.cancel), this.getString(R.string.confirm));
    }

    /**
     * Any CancelConnection closes this activity, whatever its type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CancelConnection connection) {
        finish();
    }

    private void openDeviceConnect() {
        String data = getIntent().getStringExtra("data");
        // The data extra is JSON for a RequestConnection. A parse that yields null is handled by
        // the check below.
        RequestConnection requestConnection = FastTransJson.fromToJson(data, RequestConnection.class);
        // A request without connection data names no device to ask about or to answer.
        if (requestConnection == null || requestConnection.getWifiConnectionData() == null) {
            finish();
            return;
        }
        SetDialogView dialogView = new SetDialogView(this);
        String msg;
        // The wording differs when a connection already exists, because confirming will drop that
        // connection.
        if (RemoteServerConfig.getInstance().isConnectState()) {
            msg = StringUtils.format(this.getString(R.string.radar_connecting_ask_when_connected), requestConnection.getWifiConnectionData().getDeviceName());
        } else {
            msg = StringUtils.format(this.getString(R.string.radar_connecting_ask), requestConnection.getWifiConnectionData().getDeviceName());
        }

        dialogView.setDialog(DialogActivity.this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View dlg) {
                // The connection state is read again at confirm time rather than reused from when
                // the text was chosen. An existing connection is dropped before the new remote
                // data is stored and the new connection starts.
                if (RemoteServerConfig.getInstance().isConnectState()) {
                    disConnect();
                }
                RemoteServerConfig.getInstance().setRemoteWifiConnectionData(requestConnection.getWifiConnectionData());
                CConnectModel cConnectModel = new CConnectModel();
                // The callback gets a platform string. "-1" triggers nothing, "iOS" passes "700"
                // to ConnectionManager, and any other value passes "500". finish does not wait for
                // this callback.
                cConnectModel.connect(platform -> {
                    if (!"-1".equals(platform)) {
                        if ("iOS".equals(platform)) {
                            ConnectionManager.getInstance().handle("700");
                        } else {
                            ConnectionManager.getInstance().handle("500");
                        }
                    }
                });
                finish();
            }

            @Override
            public void cancel(View dlg) {
                cancelRequestConnect(requestConnection);
                finish();
            }
        }, this.getString(R.string.photodelete_dialog_tv_notice), msg, this.getString(R.string.cancel), this.getString(R.string.confirm));
    }

    /**
     * Creates a fresh CConnectModel for each call.
     */
    public void disConnect() {
        CConnectModel cConnectModel = new CConnectModel();
        cConnectModel.disConnect();

    }

    /**
     * The refusal goes back over the radar client. The request's own WifiConnectionData object is
     * marked "denyConnection" and sent, and the completion callback is ignored. If the data is
     * null, the method returns silently.
     */
    public void cancelRequestConnect(RequestConnection requestConnection) {
        WifiConnectionData wifiConnectionData = requestConnection.getWifiConnectionData();
        if (wifiConnectionData == null) {
            return;
        }
        wifiConnectionData.setOperation("denyConnection");
        RadarClientManager.getInstance().requestConnect(wifiConnectionData, bIsDone -> {
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is needed because the empty-type path in onCreate returns before registering.
        // Unregistering stops timeout and cancel events from reaching a destroyed instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        show = false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_alpha_in, R.anim.dialog_alpha_out);
    }
}
