/*
 * Shows either this phone's own connection QR code or a camera scanner for another device's code,
 * switching between the two panels by toggling view visibility. The "result" extra picks the
 * starting panel. The presenter builds the QR text and hands the rendered bitmap back through
 * show(), and a Wi-Fi change observer builds it again. The camera follows the SurfaceHolder
 * lifecycle: onResume opens it at once if a surface exists or waits for surfaceCreated, and
 * onPause stops decoding and closes it. A decoded result is posted on the event bus and the screen
 * closes; it also closes on a close event or a connect notice reporting a connection.
 */
package com.zenrivio.apptrans.view.connect;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.eventbus.CloseShowQrActivityEventMessage;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.ScanQRCodeResult;
import com.zenrivio.apptrans.eventbus.ShareAppTrans;
import com.zenrivio.apptrans.model.connection.InternetObserver;
import com.zenrivio.apptrans.model.connection.InternetType;
import com.zenrivio.apptrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.apptrans.presenter.TransportPresenter;
import com.zenrivio.apptrans.qr.camera.CameraManager;
import com.zenrivio.apptrans.qr.decoding.CaptureActivityHandler;
import com.zenrivio.apptrans.qr.decoding.InactivityTimer;
import com.zenrivio.apptrans.qr.view.ViewfinderView;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.viewinterface.IView;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyQrActivity extends BaseActivity implements IView<Bitmap>, SurfaceHolder.Callback {
    private ObjectAnimator rotateAnimation;
    private Context mContext;
    private TextView title;
    private ImageView refresh;
    private TextView scanQrcoed;
    private ImageView imqrCode;
    private TextView titleDescription;
    private TextView scanDescription1;
    /**
     * Cleared in every onResume and passed unchanged into each new CaptureActivityHandler.
     */
    private String characterSet;
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private TextView cancel;
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Built by initCamera only when null and dropped in onPause, so it is null while paused or
     * after the camera failed to open.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private LinearLayout scanView;
    private LinearLayout showlayout;
    protected TransportPresenter presenter;
    /**
     * Filled from the "result" extra in onCreate before initView reads it to pick the starting
     * panel.
     */
    boolean isScan = false;
    private InternetObserver internetObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Intent intent = getIntent();
        // Must be read before initView() below, which branches on isScan.
        isScan = intent.getBooleanExtra("result", false);
        initView();
        setListener();
        // CameraManager.get() in onResume and onPause depends on this init having run.
        CameraManager.init(getApplication(), this);
        viewfinderView = findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        presenter = new TransportPresenter<>(this);
        presenter.attachView(this);
        // getMyQrCode does nothing while mContext is null, so it has to be set before the call
        // below.
        mContext = this.getBaseContext();
        getMyQrCode();
        // Only a change to Wi-Fi rebuilds the code; null info and other network types are ignored.
        internetObserver = new InternetObserver(androidInternetInfo -> {
            if (androidInternetInfo != null) {
                if (androidInternetInfo.internetType == InternetType.TYPE_WIFI) {
                    getMyQrCode();
                }
            }
        });
        NetWorkChangeNotifyManager.getInstance().attacth(internetObserver);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseShowQrActivityEventMessage message) {
        finish();
    }

    /**
     * Parses the message JSON into NotifyConnectData and closes only when it reports a connection;
     * a disconnect leaves the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage message) {
        Gson gson = new Gson();
        Type type = new TypeToken<NotifyConnectData>() {
        }.getType();
        NotifyConnectData data = gson.fromJson(message.getJsonMessage(), type);
        boolean isConnect = data.isConnect();
        if (isConnect) {
            finish();
        }
    }

    private void initView() {
        this.cancel = findViewById(R.id.qr_cancel);
        title = findViewById(R.id.title);
        refresh = findViewById(R.id.refresh);
        scanQrcoed = findViewById(R.id.scan_qrcode);
        imqrCode = findViewById(R.id.my_qrcode);
        titleDescription = findViewById(R.id.title_description);
        scanDescription1 = findViewById(R.id.scan_description1);
        scanView = findViewById(R.id.scan_layout);
        showlayout = findViewById(R.id.show);

        setDescriptionText();

        // With no extra, isScan defaults to false and the own-code panel shows.
        if (isScan) {
            controlMyqr(false);
            controlScanQr(true);
            title.setText(R.string.my_qr_check_scan);
        } else {
            controlMyqr(true);
            controlScanQr(false);
            title.setText(R.string.my_qr_title);
        }
    }

    private void setDescriptionText() {
        Spanned spanned = Html.fromHtml(getString(R.string.my_qr_scan_description1));
        scanDescription1.setText(spanned);
        spanned = Html.fromHtml(getString(R.string.my_qr_scan_description2));
        titleDescription.setText(spanned);
    }

    private void setListener() {
        cancel.setOnClickListener(v -> finish());
        refresh.setOnClickListener(v -> {
            refresh();
        });
        scanQrcoed.setOnClickListener(v -> {
            turnToScanQr();
        });
        showlayout.setOnClickListener(v -> {
            turnToScanQr();
        });
    }

    /**
     * Switches one way only; nothing in this class brings the own-code panel back once scanning is
     * shown.
     */
    private void turnToScanQr() {
        title.setText(R.string.my_qr_check_scan);
        controlMyqr(false);
        controlScanQr(true);
    }


    private void refresh() {
        startAnimate();
        getMyQrCode();
    }

    /**
     * Hides with GONE, while controlScanQr hides with INVISIBLE, so the scan views keep their
     * layout space even when hidden.
     */
    private void controlMyqr(boolean visible) {
        if (visible) {
            refresh.setVisibility(View.VISIBLE);
            scanQrcoed.setVisibility(View.VISIBLE);
            imqrCode.setVisibility(View.VISIBLE);
            titleDescription.setVisibility(View.VISIBLE);
        } else {
            refresh.setVisibility(View.GONE);
            scanQrcoed.setVisibility(View.GONE);
            imqrCode.setVisibility(View.GONE);
            titleDescription.setVisibility(View.GONE);
        }
    }

    private void controlScanQr(boolean visible) {
        if (visible) {
            scanDescription1.setVisibility(View.VISIBLE);
            scanView.setVisibility(View.VISIBLE);
        } else {
            scanDescription1.setVisibility(View.INVISIBLE);
            scanView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The presenter turns the QR text into a bitmap and returns it through show(); empty text
     * leaves the current image as it is.
     */
    private void getMyQrCode() {
        if (mContext != null) {
            String content = presenter.generateMyPhoneQrCode(mContext);
            if (!TextUtils.isEmpty(content)) {
                presenter.showQR(content);
            }
        }
    }

    /**
     * Null bitmaps are ignored, so a failed render keeps the previous code on screen.
     */
    @Override
    public void show(Bitmap bitmap) {
        if (imqrCode != null && bitmap != null) {
            imqrCode.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inactivityTimer.shutdown();
        if (presenter != null) {
            presenter.dettachView();
            presenter = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        NetWorkChangeNotifyManager.getInstance().detach(internetObserver);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview surface may not exist yet on the first resume, hence the callback path
        // below.
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is stopped and cleared before the driver closes, so the next
        // initCamera builds a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    private void startAnimate() {
        // One full turn of the refresh icon in 300 ms; each tap creates a new animator.
        rotateAnimation = ObjectAnimator.ofFloat(refresh, "rotation", 0f, 360f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.start();
    }

    /**
     * Resets the inactivity timer, then routes by text: empty shows a failure toast, text equal to
     * the share link string posts a ShareAppTrans, anything else posts a ScanQRCodeResult. The
     * screen finishes in all three cases.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        String resultString = result.getText();
        if (resultString.equals("")) {
            Toast.makeText(MyQrActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else if (resultString.equals(getString(R.string.share_link_address))) {
            ShareAppTrans shareAppTrans = new ShareAppTrans();
            shareAppTrans.setDownloadUri(resultString);
            EventBusSendMsg.post(shareAppTrans);
        } else {
            ScanQRCodeResult scanQRCodeResult = new ScanQRCodeResult(resultString);
            EventBusSendMsg.post(scanQRCodeResult);
        }
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If opening the camera throws an IOException or RuntimeException, this returns without a
        // handler, so no decoding runs until a later resume opens it.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(MyQrActivity.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, onResume waits for a new surfaceCreated instead of opening the camera
        // directly.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused or when the camera could not be opened.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }
}
