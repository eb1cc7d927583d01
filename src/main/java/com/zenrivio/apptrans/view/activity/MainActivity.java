/*
 * Runs the app's main screen, which holds three tab fragments switched by hide and show, a side
 * drawer, and a top bar whose buttons change with the connection state. Most work arrives as
 * EventBus events handled on the main thread. Websocket server, client and heartbeat observers
 * turn connection changes into ConnectEventMessage posts, which this activity handles itself.
 * Incoming transfer requests are accepted at once, or after a dialog whose answer comes back keyed
 * by group id. Install requests go to a PackageInstaller session for archives of several apks, or
 * to an install keyed by a request code for a plain apk. onCreate wires the observers, the
 * broadcast receiver, the radar service binding and the permissions, and closeAppData undoes them
 * at most once.
 */
package com.zenrivio.apptrans.view.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInstaller;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.broadcast.RegisterBroadcast;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.cmodel.contact.AppTransferContact;
import com.zenrivio.apptrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.apptrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.apptrans.config.MediaConfig;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.AppTransferService;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.daemonservice.NotificationChannelService;
import com.zenrivio.apptrans.daemonservice.RadarService;
import com.zenrivio.apptrans.daemonservice.ServiceManager;
import com.zenrivio.apptrans.eventbus.AppFragmentEventMessage;
import com.zenrivio.apptrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.apptrans.eventbus.AppListEventMessage;
import com.zenrivio.apptrans.eventbus.BluetoothConnection;
import com.zenrivio.apptrans.eventbus.CloseNotificationMessage;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.eventbus.ContactPermission;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.FactoryResetMessage;
import com.zenrivio.apptrans.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.apptrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.apptrans.eventbus.PhoneToPhoneMode;
import com.zenrivio.apptrans.eventbus.ReceiveConnectionRequest;
import com.zenrivio.apptrans.eventbus.RequestConnection;
import com.zenrivio.apptrans.eventbus.RequestOpenHostPot;
import com.zenrivio.apptrans.eventbus.ScanQRCodeResult;
import com.zenrivio.apptrans.eventbus.ScanQrcodeEventMessage;
import com.zenrivio.apptrans.eventbus.ShareAppTrans;
import com.zenrivio.apptrans.eventbus.SwitchEventMessage;
import com.zenrivio.apptrans.eventbus.TransferAskDialogResult;
import com.zenrivio.apptrans.eventbus.TransferSkip;
import com.zenrivio.apptrans.factoryreset.DeviceFactorySettings;
import com.zenrivio.apptrans.model.apk.ApkInstallOrUnInstall;
import com.zenrivio.apptrans.model.connection.AndroidInternetInfo;
import com.zenrivio.apptrans.model.connection.InternetObserver;
import com.zenrivio.apptrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.apptrans.model.googlebuf.restore.getdata.RestoreFile;
import com.zenrivio.apptrans.model.xapk.XapkInstaller;
import com.zenrivio.apptrans.radar.RadarClientManager;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.app.AppFragment;
import com.zenrivio.apptrans.view.connect.MyQrActivity;
import com.zenrivio.apptrans.view.explore.ExploreFragment;
import com.zenrivio.apptrans.view.fragment.BaseFragment;
import com.zenrivio.apptrans.view.transfer.AppTransferFragment;
import com.zenrivio.apptrans.viewmodel.connect.ConnectStateChanged;
import com.zenrivio.apptrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.apptrans.widget.DrawerLayoutContent;
import com.zenrivio.apptrans.widget.SetDialogView;
import com.zenrivio.apptrans.widget.ToastUIView;
import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;
import com.imuxuan.floatingview.FloatingView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen-level coordinator. It must stay registered on EventBus for as long as it lives, because
 * transfer, install and connection flows elsewhere report back only through posted events.
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getName();
    /**
     * Kept in a field so the observer given to ConnectionManager stays referenced by the activity.
     * closeAppData clears that registration by passing null.
     */
    private CustomObserver<NotifyConnectData> websocketServerOberver;

    private CustomObserver websocketClientOberver;

    private InternetObserver internetObserver;

    private CustomObserver beatOberver;

    /**
     * Index 0 is AppTransferFragment, 1 is AppFragment and 2 is ExploreFragment. fragmentPostion
     * indexes this list, and onEvent(ProgressData) casts index 1 to AppFragment, so the order set
     * in initFramement must not change.
     */
    private List<Fragment> mBaseFragmentList;

    private DrawerLayout drawerLayout;
    private DrawerLayoutContent drawerLayoutContent;
    private ImageButton menuImgBtn;
    private ImageButton cloudBtn;

    private View tabHome;
    private View tabApp;
    private View tabLocal;

    /**
     * Current tab index, 0 to 2. getFragment, the menu button and switchClick all read it, and
     * switchClick is the only place that changes it after initData sets 0.
     */
    private int fragmentPostion;
    /**
     * Fragment currently shown. It is null until setFirstPage, so the first switchFragment has
     * nothing to hide.
     */
    private Fragment mFragmentContent;
    private TextView tvTitle;
    private ImageView topLine;
    /**
     * Action put on the intent that receives install-session results. onNewIntent treats only
     * intents with this action as installer status.
     */
    private static final String PACKAGE_INSTALLED_ACTION =
            "com.example.common.SESSION_API_PACKAGE_INSTALLED";

    /**
     * Main-thread handler with two messages: 1 uninstalls the package named in the "packageName"
     * bundle entry, and 2 clears isExit two seconds after the first back press. Returning false
     * lets the Handler also run its own handleMessage.
     */
    private Handler handler = new Handler(message -> {
        switch (message.what){
            case 1:
                ApkInstallOrUnInstall installOrUnInstall = new ApkInstallOrUnInstall();
                String packageName = message.getData().getString("packageName");
                installOrUnInstall.uninstall(MainApplication.getContext(), packageName);
                break;
            case 2:
                isExit = false;
                break;
        }
        return false;
    });
    /**
     * Maps the request code of each plain-apk install to its path. onActivityResult removes
     * entries whose code lies between 1001 and 9999, so codes outside that range stay in the map.
     */
    private Map<Integer, String> appUrls;
    private RadarService radarService;
    /**
     * Once bound, the radar service starts listening for UDP broadcasts and posts every result to
     * EventBus. radarService goes back to null when the service disconnects.
     */
    private ServiceConnection radarServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RadarService.RadarBinder radarBinder = (RadarService.RadarBinder) service;
            radarService = radarBinder.getService();
            radarService.startReceiveUdpBroadcast(EventBusSendMsg::post);

        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            radarService = null;
        }
    };

    private RegisterBroadcast registerBroadcast;
    private RxPermissions rxPermissions;
    /**
     * Set by the first closeAppData call so a later call, for example onDestroy after exit(), does
     * nothing.
     */
    boolean appCloseEd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources for both arguments turn off the enter transition for this activity.
        overridePendingTransition(0, 0);
        FloatingView.get().add();
        LogMessagerUtil.logDebug(TAG, "main activity create");
        // The order matters. initData builds the fragment list and registerBroadcast, initView
        // inflates the layout, and the tab listeners and setFirstPage need both.
        // registerBroadcast.register() below needs the object from initData.
        initData();
        initView();
        initListener();
        initBottomNavigationOnClick();
        setFirstPage();
        setConnectionObserver();
        getScrenceRect();
        // Network changes reach handleInternetChanged through this observer, and closeAppData
        // detaches it.
        internetObserver = new InternetObserver(info -> {
            handleInternetChanged(info);
        });
        NetWorkChangeNotifyManager.getInstance().attacth(internetObserver);
        registerBroadcast.register();
        // Starts the shared ServiceManager after the observers and receiver are in place.
        ServiceManager.getInstance().start();

        //bind radar
        try {
            // Binding failures are only printed, so radarService can stay null for the whole life
            // of the activity.
            Intent intentRadar = new Intent(this, RadarService.class);
            bindService(intentRadar, radarServiceConnection, BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //permission request
        rxPermissions = new RxPermissions(this);
        // Needs rxPermissions created on the previous line, because contact handling in
        // allowTransfer reuses the same instance.
        openPermission();
        // Registered last so that events, including a sticky RequestOpenHostPot delivered at
        // registration, find the views and fragments ready.
        EventBus.getDefault().register(this);
        TransferProgressCacheManager.getInstance().updateTransferRecord();
    }

    private void initListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatingView.get().attach(this);
    }

    private int permissionCount = 0;
    /**
     * requestEachCombined reports one combined result for the three permissions. If all are
     * granted, classify data is reloaded, and on Android 11 and later the all-files-access
     * settings page opens when that access is missing. After a plain refusal it toasts and asks
     * again. permissionCount allows one retry: the first refusal makes it 1 and asks again, and
     * the second makes it 2 and stops. A permanent refusal opens the app's details page in
     * Settings.
     */
    private void openPermission() {
        rxPermissions.requestEachCombined(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(permission -> {
                    if (permission.granted) {
                        EventBusSendMsg.post(new LoadClassifyDataAgainEventMessage());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // whether has permission or not
                            if (!Environment.isExternalStorageManager()) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.permission_dialog_ex), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else if (permission.shouldShowRequestPermissionRationale) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();
                        permissionCount++;
                        if (permissionCount < 2) {
                            openPermission();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.permission_dialog_ex), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });
    }


    /**
     * Time of the last network-change toast. It starts at 0, so the first change while connected
     * always shows a toast.
     */
    private long lastTicks;

    /**
     * Shows a toast only while a remote connection is up and more than 20 seconds have passed
     * since the last one. Changes at t and t+15 s give one toast; a change at t+25 s gives a
     * second.
     */
    private void handleInternetChanged(AndroidInternetInfo info) {
        boolean connected = RemoteServerConfig.getInstance().isConnectState();
        long ticks = System.currentTimeMillis() - lastTicks;
        if (!connected || ticks <= 20000) {
            return;
        }

        lastTicks = System.currentTimeMillis();
        String text = getString(R.string.internect_changed);

        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode > 1000 && requestCode < 10000) {
            appUrls.remove(requestCode);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQRCodeResult e) {
        String qrcodeResult = e.getData();
        handleQrcodeResult(qrcodeResult, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrustData e) {
        handleRequestTrust(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactPermission permission) {
        if (!permission.isPermission()) {
            ToastUIView.makeText(this, R.string.please_open_contact, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleRequestTrust(TrustData trustData) {
        String deviceName = trustData.getDeviceName();
        String serviceId = trustData.getServiceId();

        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "trust_ask");
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("deviceName", deviceName);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAsk ask) {
        String ip = ask.getWifiConnectionData().getIp();
        String groupId = ask.getGroupId();
        String deviceName = ask.getWifiConnectionData().getDeviceName();
        long totalCount = ask.getTotalCount();

        if (ask.isAllow()) {
            allowTransfer(ask);
        } else {
            transferAskTask.put(ask.getGroupId(), ask);
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "transfer_ask");
            intent.putExtra("groupId", groupId);
            intent.putExtra("deviceName", deviceName);
            intent.putExtra("totalCount", totalCount);
            intent.putExtra("ip", ip);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAnswer answer) {
        if (!answer.isAllow()) {
            ToastUIView.makeText(this, R.string.remote_refuse_request, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Pending transfer requests keyed by group id. A second request with the same group id
     * replaces the first.
     */
    private Map<String, TransferAsk> transferAskTask = new HashMap<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferAskDialogResult result) {
        // Removed whatever the answer, so refused requests do not pile up. An unknown group id
        // gives null, and allowTransfer ignores null.
        TransferAsk ask = transferAskTask.remove(result.getGroupId());
        if (!result.isAllow()) {
            return;
        }

        allowTransfer(ask);
    }

    /**
     * Marks the sender as online and as the current device, then splits by file type. For contacts
     * it asks for contact permissions and, once granted, sets up progress and receives directly;
     * no TransferAnswer is sent on that path. For other types it sends an accepting TransferAnswer
     * to the sender's IP through RxJavaUtil.syncRun. The answer's callback writes the device,
     * session and history records and queues the work on AppTransferService.
     */
    private void allowTransfer(TransferAsk ask) {
        if (ask == null) {
            return;
        }

        WifiConnectionData wifiData = ask.getWifiConnectionData();
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(wifiData);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(wifiData.getDeviceId());
        if ("contact".equals(ask.getFileType())) {
            rxPermissions.requestEachCombined(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS).subscribe(permission -> {
                if (permission.granted) {
                    TransferProgressCacheManager.getInstance().generenteReceiveGroupProgressData(ask);
                    new AppTransferContact().receiveContact(MainActivity.this, ask);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // A refusal that can still be explained is stored as "RefuseContact" and shown
                    // as a toast. A permanent refusal does nothing here.
                    SavePreference.save(MainActivity.this, "RefuseContact", true);
                    ToastUIView.makeText(MainActivity.this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();

                }
            });

        } else {
            new RxJavaUtil<String>().syncRun("", s -> {
                CTransferPairModel transferModel = new CTransferPairModel();
                TransferAnswer answer = new TransferAnswer();
                answer.setGroupId(ask.getGroupId());
                answer.setAllow(true);
                String ip = wifiData.getIp();
                // Everything after the answer is sent runs inside this callback, so records are
                // written and the service is queued only once transferAnswer calls back.
                transferModel.transferAnswer(ip, answer, status -> {
                    WriteTransferRecord writeTransferRecord = new WriteTransferRecord();
                    writeTransferRecord.writeDeviceRecord(wifiData);
                    List<DownloadData> downloadDatas = ask.getDownloadDatas();
                    if (downloadDatas != null) {
                        // Each entry takes the request's file type so later stages can read the
                        // type per file.
                        for (DownloadData dd : downloadDatas) {
                            dd.setFileType(ask.getFileType());
                            // For iOS senders, a name ending in ".HEIC" loses its last four
                            // characters and gains "JPG": "IMG_1.HEIC" becomes "IMG_1.JPG". The
                            // check is case-sensitive, so ".heic" stays unchanged.
                            if ("iOS".equals(wifiData.getPlatform())) {
                                String name = dd.getName();
                                if (!TextUtils.isEmpty(name) && name.endsWith(".HEIC")) {
                                    dd.setName(name.substring(0, name.length() - 4) + "JPG");
                                }
                            }
                        }
                    }
                    // Progress entries for the group are created before the records and the
                    // service job, so progress exists when the transfer starts.
                    TransferProgressCacheManager.getInstance().generenteReceiveGroupProgressData(ask);

                    writeTransferRecord.writeSessionRecord(ProgressDataType.receive, ask.getGroupId(),
                            ask.getTotalCount(), ask.getTotalSize(), ask.getFileType(), wifiData);
                    writeTransferRecord.writeTransferHistoryRecord(ProgressDataType.receive, ask.getFileType(),
                            ask.getGroupId(), downloadDatas);

                    // The whole request, with its renamed files, goes to the service as JSON.
                    AppTransferService.enqueueWork(FastTransJson.toJson(ask));
                });
            });
        }
    }

    /**
     * Set when a SwitchEventMessage for tab 1 comes from a source other than 1. The next onResume
     * clears it and shows tab 0.
     */
    private boolean switching;

    @Override
    protected void onResume() {
        super.onResume();
        LogMessagerUtil.info(getClass(), "..........onResume..........");

        if (switching) {
            switching = false;
            switchClick(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeAppData();
    }

    /**
     * The order matters. The close-notification event is posted while still registered, then the
     * session is disconnected, the receiver and EventBus are unregistered, the three connection
     * observers are cleared and the network observer is detached. One try covers every step, so an
     * exception skips the steps after it.
     */
    private void closeAppData() {
        if (appCloseEd) return;
        appCloseEd = true;
        try {
            EventBusSendMsg.post(new CloseNotificationMessage());
            disConnect();
            LogMessagerUtil.logDebug(TAG, "main activity destory");
            registerBroadcast.unregister();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            ConnectionManager.getInstance().setConnectionObserver(null);
            WebsocketClient.getInstance().setConnectionObserver(null);
            BeatManager.getInstance().setBeatOberver(null);
            NetWorkChangeNotifyManager.getInstance().detach(internetObserver);

            //floatingview destroy
            FloatingView.get().getView().destroyFloatWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppListEventMessage eventBusMessage) {
        // close every activity above this one, then show the app page
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    if (MainApplication.getTopActivity() != null && MainApplication.getTopActivity() != MainActivity.this) {
                        LogMessagerUtil.debug(MainApplication.getTopActivity().getClass(), "顶层Activity");
                        runOnUiThread(() -> MainApplication.removeTopActivity(MainApplication.getTopActivity()));
                        try {
                            // The pause gives each removal time to finish before the top activity
                            // is read again.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }
                runOnUiThread(() -> {
                    if (getFragment() instanceof AppTransferFragment
                            || getFragment() instanceof ExploreFragment) {
                        try {
                            switchClick(1);
                            menuImgBtn.postDelayed(() -> {
                                AppFragmentEventMessage eventMessage = new AppFragmentEventMessage();
                                eventMessage.setInstallPath(eventBusMessage.getInstallPath());
                                EventBusSendMsg.post(eventMessage);
                            }, 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppInstallOrUnInstallEventMessage message) {
        ApkInstallOrUnInstall installOrUnInstall = new ApkInstallOrUnInstall();
        if (message.isInstall()) {
            XapkInstaller xapkInstaller = new XapkInstaller();
            boolean result = xapkInstaller.xapk(message.getPathOrPackageName());
            if (result) {
                String str = new File(message.getPathOrPackageName()).getParent() + "/" + GenerateUniqueId.getGuid();
                try {
                    File file = new File(str);
                    // The mkdir result is not checked, and an unzip IOException is only printed;
                    // installXapk still runs on the folder.
                    file.mkdir();
                    xapkInstaller.unzip(message.getPathOrPackageName(), str);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                installXapk(str);
            } else {
                //normal apk
                int requestCode = message.getInstallApkRequestCode();
                appUrls.put(requestCode, message.getPathOrPackageName());
                installOrUnInstall.installAppCallback(this, message.getPathOrPackageName(), requestCode);
            }
        } else {
            Message uninstallMessage = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("packageName", message.getPathOrPackageName());
            uninstallMessage.setData(bundle);
            uninstallMessage.what = 1;
            handler.sendMessage(uninstallMessage);
        }
    }


    /**
     * Runs on a new single-thread executor because streaming apks into the session blocks. Every
     * .apk in the folder is written to one session. If the folder holds a manifest.json, its
     * "package_name" gives the path folder/package.apk, saved as "main_apk" for the fallback in
     * onNewIntent. The session is then committed, and an IOException abandons it.
     */
    private void installXapk(String xapkPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    mSession = initSession();
                    File file = new File(xapkPath);
                    File[] files = file.listFiles();
                    for (File f : files) {
                        if (f.isFile() && f.getName().endsWith(".apk")) {
                            addApkToInstallSession(f.getAbsolutePath(), mSession);
                        } else if(f.isFile() && f.getName().equals("manifest.json")){
                            String str = FileUtil.getFile(f.getAbsolutePath(),false);
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                String packageName = jsonObject.getString("package_name");
                                SavePreference.save(this, "main_apk",f.getParent() + "/" +packageName + ".apk");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Commit comes only after every file is written, so the installer checks all
                    // the apks together.
                    commitSession(mSession);
                } catch (IOException e) {
                    e.printStackTrace();
                    abandonSession();
                }
            });
        } else {
            Toast.makeText(this, "暂时不支持安装,请更新到Android 5.0及以上版本", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Last session opened by installXapk. The executor thread writes it, and abandonSession reads
     * it.
     */
    private PackageInstaller.Session mSession;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private PackageInstaller.Session initSession() throws IOException {
        PackageInstaller packageInstaller = getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        int sessionId = packageInstaller.createSession(params);
        return packageInstaller.openSession(sessionId);
    }

    /**
     * this method cannot run on main thread,may cause ANR(Application not responding)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addApkToInstallSession(String path, PackageInstaller.Session mSession) throws IOException {
        // Each apk goes in under its file name, starting at offset 0 with its full length
        // declared. Copying uses 16 KB chunks until read returns -1, and try-with-resources closes
        // both streams even on failure.
        try (OutputStream packageInSession = mSession.openWrite(new File(path).getName(), 0, new File(path).length());

             InputStream is = new BufferedInputStream(new FileInputStream(path))) {
            byte[] buffer = new byte[16384];
            int length;
            while ((length = is.read(buffer)) >= 0) {
                packageInSession.write(buffer, 0, length);
            }
        }

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void commitSession(PackageInstaller.Session session) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(PACKAGE_INSTALLED_ACTION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        session.commit(pendingIntent.getIntentSender());
    }

    private void abandonSession() {
        // Only a session that was opened can be abandoned. It is closed afterwards to release its
        // handle.
        if (mSession != null) {
            mSession.abandon();
            mSession.close();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (PACKAGE_INSTALLED_ACTION.equals(intent.getAction())) {
            int status = -100;
            String message = "";
            if (extras != null) {
                status = extras.getInt(PackageInstaller.EXTRA_STATUS);
                message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            }

            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // the user has to confirm the installation; fall back to the main apk if that fails
                    try {
                        Intent confirmIntent = (Intent) extras.get(Intent.EXTRA_INTENT);
                        ComponentName target = confirmIntent.resolveActivity(getPackageManager());
                        if (target != null && getPackageName().equals(target.getPackageName())) {
                            LogMessagerUtil.logDebug(TAG, "Ignored installer intent for " + target.flattenToShortString());
                        } else {
                            confirmIntent.setFlags(confirmIntent.getFlags()
                                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            startActivity(confirmIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        String str = SavePreference.getStr(this,  "main_apk");
                        AppInstallOrUnInstallEventMessage eventMessage = new AppInstallOrUnInstallEventMessage();
                        eventMessage.setInstall(true);
                        eventMessage.setPathOrPackageName(str);
                        eventMessage.setInstallApkRequestCode(ServerConfig.getInstance().getInstallApkRandomCode());
                        EventBusSendMsg.post(eventMessage);
                    }
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    LogMessagerUtil.logDebug(TAG, "安装成功!");
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    LogMessagerUtil.logDebug(TAG, "Install failed! " + status + ", " + message);
                    break;
                default:
                    LogMessagerUtil.logDebug(TAG, "Unrecognized status received from installer: " + status);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareAppTrans message) {
        // The download link opens in whatever app handles ACTION_VIEW for its scheme.
        Uri uri = Uri.parse(message.getDownloadUri());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TransferSkip message) {
        String format = getString(R.string.tansfer_skip_tips);
        // The skipped count is put into the localized tip before showing it.
        String tips = StringUtils.format(format, String.valueOf(message.getCount()));
        Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestConnection e) {
        if (e == null || e.getWifiConnectionData() == null) {
            return;
        }

        String text = getString(R.string.app_compatibility_hints);
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();

        cancelRequestConnect(e);
    }

    private void cancelRequestConnect(RequestConnection e) {
        WifiConnectionData wifiConnectionData = e.getWifiConnectionData();

        if (wifiConnectionData == null) {
            return;
        }

        wifiConnectionData.setOperation("denyConnection");
        // Nothing needs to happen after the denial is sent, so the callback is empty.
        RadarClientManager.getInstance().requestConnect(wifiConnectionData, data -> {

        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RequestOpenHostPot e) {
        String deviceName = e.getDeviceName();

        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "open_ble_connect");
        intent.putExtra("data", deviceName);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FactoryResetMessage factoryResetMessage) {
        // Factory-reset handling is passed to DeviceFactorySettings with this activity as context.
        DeviceFactorySettings.getInstance(this).onActivate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {
        String jsonMessage = message.getJsonMessage();
        NotifyConnectData notfyMessage = FastTransJson.fromToJson(jsonMessage, NotifyConnectData.class);

        ConnectStateChanged connectStateChanged = new ConnectStateChanged();
        connectStateChanged.handle(notfyMessage);
        if (notfyMessage.isConnect()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            NotificationChannelService.startService(this);

            // titleName outlives the connection, so the disconnect prompt and later header updates
            // can still name the device.
            titleName = RemoteServerConfig.getInstance().getDeviceName();
            topLine.setVisibility(View.GONE);
            if (getFragment() instanceof AppTransferFragment) {
                ((AppTransferFragment) getFragment()).changeConnected(true, titleName);
            }
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            EventBusSendMsg.post(new CloseNotificationMessage());

            if (getFragment() instanceof AppTransferFragment) {
                ((AppTransferFragment) getFragment()).changeConnected(false, titleName);
            }
            ServerConfig.toastContact = false;//reset toast watching
            topLine.setVisibility(View.VISIBLE);

            disCountPrompt(notfyMessage);
        }
    }

    /**
     * A heartbeat-timeout disconnect shows a toast naming the device. Any other disconnect opens
     * DialogActivity with type "open_five_star".
     */
    private void disCountPrompt(NotifyConnectData data) {
        if (!data.isBeatCheckDisConnect()) {
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "open_five_star");
            intent.putExtra("data", titleName);
            startActivity(intent);
        } else {
            String strToast = StringUtils.format(getString(R.string.toast_be_disconnect), titleName);
            Toast.makeText(getApplicationContext(), strToast, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanQrcodeEventMessage message) {
        String qrcode = message.getResult();
        handleQrcodeResult(qrcode,message.isBluetooth());
    }

    /**
     * Task ids of the received apps added to the Apps tab.
     */
    private final Set<String> receivedApps = new HashSet<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData e) {
        if (e == null) {
            return;
        }

        ProgressDataType type = e.getType();
        // A received app joins the Apps tab, once: progress posted while the download ran is
        // delivered here later, when its object already reads succeeded.
        if (ProgressDataType.receive == type && e.getTaskEnum() == TaskEnum.succeed && "apk".equals(e.getCategory())
                && receivedApps.add(e.getMemberId())) {
            // The app joins the Apps tab, and tab index 1 reloads; this relies on AppFragment
            // being at index 1.
            RestoreFile.addToAppList(e.getPath());
            ((AppFragment) mBaseFragmentList.get(1)).reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage e) {
        if (e.getPosition() == 1) {
            if (e.getFrom() == 1) {
                switchClick(1);
            } else {
                switching = true;
            }
        }
        if (e.getFrom() == 0) {
            switchClick(2);
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayFloatEventMessage e) {
        // When the window already exists, showing and hiding goes through
        // controlMusicPlayFloatWindow. Otherwise the floating view is created if needed and shown,
        // or paused when the music is closed.
        if (e.isExistShow()) {
            FloatingView.get().getView().controlMusicPlayFloatWindow(e.isShow(),this);
        } else {
            if (e.isShow()) {
                if (FloatingView.get().getView() == null) {
                    FloatingView.get().add();
                }
                FloatingView.get().getView().showWindows();
            } else {
                // the music was closed (from its notification)
                FloatingView.get().getView().pauseWindow();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothConnection connection) {
        if (connection == null || TextUtils.isEmpty(connection.getQrCode())) {
            return;
        }

        String result = connection.getQrCode();

        EventBusSendMsg.post(new ReceiveConnectionRequest());

        if (connection.isShowConnectDialog()) {
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("type", "open_bluetooth_connect");
            intent.putExtra("data", result);
            startActivity(intent);
        } else {
            ScanQrcodeEventMessage message = new ScanQrcodeEventMessage();
            message.setResult(result);
            EventBusSendMsg.post(message);
        }
    }

    private void initData() {
        appUrls = new HashMap<>();
        // Service states "902" and "903" from the broadcast receiver are forwarded as they are to
        // the connected client through ConnectionManager, using RxJavaUtil.syncRun. Other states
        // are ignored.
        registerBroadcast = new RegisterBroadcast(this, message -> new RxJavaUtil<String>().syncRun("", s -> {
            switch (message.getServiceState()) {
                case "902":
                    ConnectionManager.getInstance().sendMesssageToClient("902");
                    break;
                case "903":
                    ConnectionManager.getInstance().sendMesssageToClient("903");
                    break;
            }
        }));

        // The app opens on tab 0, matching the highlighted tab set in initView.
        fragmentPostion = 0;
        initFramement();
    }

    private void initView() {
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.dl_nav);
        drawerLayoutContent = findViewById(R.id.dl_content);

        menuImgBtn = findViewById(R.id.main_menu);
        menuImgBtn.setSelected(true);

        cloudBtn = findViewById(R.id.cloud);
        cloudBtn.setSelected(true);

        tabHome = findViewById(R.id.tab_home);
        tabApp = findViewById(R.id.tab_app);
        tabLocal = findViewById(R.id.tab_local);
        // The layout starts with tab 0 highlighted to match fragmentPostion 0, because switchClick
        // is not called at startup.
        findViewById(R.id.tv_first_page).setSelected(true);
        findViewById(R.id.img_first_page).setSelected(true);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.connect);

        topLine = findViewById(R.id.top_line);

        // Listeners need the views found above, so they are attached last.
        setListener();

    }

    /**
     * Name of the last connected remote device. It is null until the first connection.
     */
    private String titleName;

    private void setListener() {
        drawerLayoutContent.setCallBack(new DrawerLayoutContent.CallBack() {
            @Override
            public void close() {
                drawerLayout.closeDrawers();
            }
        });

        menuImgBtn.setOnClickListener(v -> {
            // A true tag means phone-to-phone mode. On tab 0 a click leaves that mode: it restores
            // the menu icon, clears the tag and posts PhoneToPhoneMode(false), without opening the
            // drawer. Any other click opens the drawer if it is closed.
            if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag() && fragmentPostion == 0) {
                menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                menuImgBtn.setTag(null);
                EventBusSendMsg.post(new PhoneToPhoneMode(false));
                return;
            }

            if (!drawerLayout.isDrawerOpen(drawerLayoutContent)) {
                drawerLayout.openDrawer(drawerLayoutContent);
            }
        });

        /**
         * cloud button
         */
        cloudBtn.setOnClickListener(v -> {
            // When not connected, it opens MyQrActivity with "result" true. When connected, it
            // asks for confirmation first, and only the confirm button disconnects.
            boolean connectState = RemoteServerConfig.getInstance().isConnectState();
            if (!connectState) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MyQrActivity.class);
                intent.putExtra("result", true);
                startActivity(intent);
            } else {
                new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
                            @Override
                            public void confirm(View view) {
                                disConnect();
                            }

                            @Override
                            public void cancel(View view) {

                            }
                        }, getString(R.string.dialog_disconnect_normal_title),
                        getString(R.string.dialog_disconnect_normal_content),
                        getString(R.string.cancel), getString(R.string.dialog_disconnect_normal_diaconnect));
            }
        });
    }


    /**
     * Public, so the cloud dialog and closeAppData share one disconnect path through
     * CConnectModel.
     */
    public void disConnect() {
        new CConnectModel().disConnect();
    }

    /**
     * Stores the display's pixel width and height in MediaConfig for code that sizes media by
     * screen.
     */
    private void getScrenceRect() {
        WindowManager wm = getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        MediaConfig.getInstance().setScreenWidth(width);
        MediaConfig.getInstance().setScreenHeight(height);
    }

    /**
     * All three observers lead to onConnectStateChanged. The client and heartbeat observers build
     * their own data with code "300". The heartbeat one also sets beatCheckDisConnect, so
     * disCountPrompt shows a toast instead of the dialog.
     */
    private void setConnectionObserver() {
        websocketServerOberver = new CustomObserver<>(data -> {
            onConnectStateChanged(data);
        });
        ConnectionManager.getInstance().setConnectionObserver(websocketServerOberver);


        websocketClientOberver = new CustomObserver<>(o -> {
            NotifyConnectData data = new NotifyConnectData();
            data.setCode("300");
            onConnectStateChanged(data);
        });
        WebsocketClient.getInstance().setConnectionObserver(websocketClientOberver);

        beatOberver = new CustomObserver<>(o -> {
            LogMessagerUtil.logERROR(TAG,"closed by beat time out");
            NotifyConnectData data = new NotifyConnectData();
            data.setCode("300");
            data.setBeatCheckDisConnect(true);
            onConnectStateChanged(data);
        });
        BeatManager.getInstance().setBeatOberver(beatOberver);
    }

    private void handleQrcodeResult(String qrcodeResult, boolean isBluetooth) {
        // HandleScanResult does the parsing and connecting, and gets this activity as context.
        HandleScanResult scanner = new HandleScanResult();
        scanner.handle(this, qrcodeResult, isBluetooth);
    }

    /**
     * Observers can fire on any thread. Posting the state as JSON lets
     * onEvent(ConnectEventMessage) do the UI work on the main thread.
     */
    private void onConnectStateChanged(NotifyConnectData data) {
        ConnectEventMessage message = new ConnectEventMessage();
        message.setJsonMessage(FastTransJson.toJson(data));
        EventBusSendMsg.post(message);
    }

    private void setFirstPage() {
        // mFragmentContent is still null here, so tab 0's fragment is added with nothing hidden.
        Fragment to = getFragment();
        switchFragment(mFragmentContent, to);
    }

    private void initFramement() {
        // Fragments are created once and kept for the activity's life. switchFragment only hides
        // and shows them, so each keeps its state.
        mBaseFragmentList = new ArrayList<>();
        mBaseFragmentList.add(new AppTransferFragment());
        mBaseFragmentList.add(new AppFragment());
        mBaseFragmentList.add(new ExploreFragment());
    }

    private void initBottomNavigationOnClick() {
        // The index passed to each listener must match its position in mBaseFragmentList.
        tabHome.setOnClickListener(new MyClickListener(0));
        tabApp.setOnClickListener(new MyClickListener(1));
        tabLocal.setOnClickListener(new MyClickListener(2));
    }

    private Drawable getLeftDrawable(int id) {
        // Bounds are set to the drawable's minimum size, which a drawable needs before it is drawn
        // beside text.
        Drawable mDrawable = getResources().getDrawable(id);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        return mDrawable;
    }


    /**
     * Updates fragmentPostion, shows the matching fragment and then restyles the bar. Each case
     * passes its own tab's ids first, because initSelect highlights index 0 and greys the rest. In
     * phone-to-phone mode the menu icon shows back on tab 0 and the menu icon on the other tabs.
     */
    private void switchClick(int position) {
        fragmentPostion = position;
        Fragment to = getFragment();
        switchFragment(mFragmentContent, to);
        switch (fragmentPostion) {
            case 0:
                initSelect(new int[]{R.id.tv_first_page, R.id.tv_local, R.id.tv_app},
                        new int[]{R.id.img_first_page, R.id.img_local, R.id.img_app});
                tvTitle.setText(R.string.connect);
                cloudBtn.setImageResource(R.mipmap.scan_black);
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag())
                    menuImgBtn.setImageResource(R.mipmap.back);
                break;
            case 1:
                initSelect(new int[]{R.id.tv_app, R.id.tv_first_page, R.id.tv_local},
                        new int[]{R.id.img_app, R.id.img_first_page, R.id.img_local});
                tvTitle.setText(R.string.explore_apps);
                cloudBtn.setImageResource(R.mipmap.scan_black);
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag())
                    menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                break;
            case 2:
                initSelect(new int[]{R.id.tv_local, R.id.tv_app, R.id.tv_first_page},
                        new int[]{R.id.img_local, R.id.img_app, R.id.img_first_page});
                tvTitle.setText(R.string.my_resource);
                cloudBtn.setImageResource(R.mipmap.scan_black);
                if (menuImgBtn.getTag() != null && (boolean) menuImgBtn.getTag())
                    menuImgBtn.setImageResource(R.drawable.selecter_mainmenu);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when both fragments are the same. Otherwise it hides the old one and either
     * adds the new one into fl_content on first use or shows it again. mFragmentContent is updated
     * before the transaction is committed.
     */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        if (fromFragment != toFragment) {
            mFragmentContent = toFragment;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!toFragment.isAdded()) {
                if (fromFragment != null) {
                    ft.hide(fromFragment);
                }
                if (toFragment != null) {
                    ft.add(R.id.fl_content, toFragment).commit();
                }
            } else {
                if (fromFragment != null) {
                    ft.hide(fromFragment);
                }
                if (toFragment != null) {
                    ft.show(toFragment).commit();
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhoneToPhoneMode event) {
        // The tag stores the mode for the menu button and switchClick to read later.
        menuImgBtn.setTag(event.isExits());
        menuImgBtn.setImageResource(event.isExits() ? R.mipmap.back : R.drawable.selecter_mainmenu);
    }


    /**
     * Marks the first id in each array as selected in blue and the rest unselected in grey. After
     * one second it refreshes the transfer tab's connection header from the current state and
     * titleName, if that tab is showing then.
     */
    private void initSelect(int[] txt, int[] img) {
        findViewById(img[0]).setSelected(true);
        ((TextView) findViewById(txt[0])).setTextColor(Color.parseColor("#175cff"));
        for (int i = 1; i < img.length; i++) {
            ((TextView) findViewById(txt[i])).setTextColor(Color.parseColor("#999999"));
            findViewById(img[i]).setSelected(false);
        }

        //Update main top TransferFragment connection status
        new Handler().postDelayed(() -> {
            if (getFragment() instanceof AppTransferFragment) {
                boolean connectState = RemoteServerConfig.getInstance().isConnectState();
                ((AppTransferFragment) getFragment()).changeConnected(connectState, titleName);
            }
        }, 1000);
    }

    /**
     * Switches to its tab, then bounces that tab's icon through scales 1, 0.85, 1.16, 0.95 and
     * back to 1 over 500 ms.
     */
    private class MyClickListener implements View.OnClickListener {
        private int index = 0;

        public MyClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {

            MainActivity.this.switchClick(index);
            View iv = findViewById(index == 0 ? R.id.img_first_page
                    : index == 1 ? R.id.img_app : R.id.img_local);
            ObjectAnimator animX = ObjectAnimator.ofFloat(iv, "scaleX", 1.0f,
                    0.85f, 1.16f, 0.95f, 1.0f);
            ObjectAnimator animY = ObjectAnimator.ofFloat(iv, "scaleY", 1.0f,
                    0.85f, 1.16f, 0.95f, 1.0f);
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.setInterpolator(new AccelerateInterpolator());
            animSetXY.setDuration(500);
            animSetXY.play(animX).with(animY);
            animSetXY.start();
        }
    }

    /**
     * Returns the fragment at the current tab index. It never returns null while fragmentPostion
     * stays between 0 and 2.
     */
    public Fragment getFragment() {
        return mBaseFragmentList.get(fragmentPostion);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back goes to the current fragment first, and exit() runs only when the fragment returns
        // true. Back is always used up here, so the default back handling never finishes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BaseFragment mBaseFragment = (BaseFragment) getFragment();
            boolean mayExit = mBaseFragment.onKeyDown(keyCode, keyEvent);
            if (mayExit) {
                exit();
            }
            return false;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Static, so it is shared by every instance. Message 2 on the handler clears it two seconds
     * after the first back press.
     */
    private static boolean isExit = false;

    /**
     * The first allowed back press shows a toast and arms a two-second window. A second press
     * inside that window cleans up, finishes and ends the process with System.exit(0).
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast exitToast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_software), Toast.LENGTH_LONG);
            showMyToast(exitToast, 2 * 1000);
            handler.sendEmptyMessageDelayed(2, 2000);
        } else {
            closeAppData();
            finish();
            System.exit(0);
        }
    }

    /**
     * The first timer shows the toast at once and again every 3000 ms, and the second cancels both
     * the toast and that timer after durationMillis. With 2000 ms the toast is shown once and cut
     * off at two seconds. Both timers run on their own background threads.
     */
    public void showMyToast(final Toast toast, final int durationMillis) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, durationMillis);
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogMessagerUtil.logInformation(getClass().getName(), "..........onStop..........");

    }

}
