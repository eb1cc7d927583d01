/*
 * Handles both ends of a QR connection. generateMyPhoneQrCode turns this phone's connection data
 * into HandleScanResult's head and key fields joined by ";". showQR draws that string as a bitmap
 * off the main thread and hands it to the view, and connect leaves the scanned side to
 * CConnectModel.
 */
package com.zenrivio.apptrans.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.WriterException;
import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.apptrans.qr.CreateQR;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.IView;
import com.zenrivio.apptrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

/**
 * Connecting by QR code: this phone's code for another phone to scan, and the connection to the
 * phone whose code was scanned.
 */
public class TransportPresenter<V extends IView> extends BasePresenter<V> {
    private static final String TAG = TransportPresenter.class.getName();
    /**
     * Width and height in pixels requested for the QR bitmap.
     */
    private static final int QR_SIZE = 480;

    public TransportPresenter(V view) {
        super(view);
    }

    /**
     * Connects to the phone in RemoteServerConfig. The listener gets its platform, or "-1".
     */
    public void connect(IConsumer<String> listener) {
        new CConnectModel().connect(listener);
    }

    /**
     * This phone's connection data in the form HandleScanResult reads, or null while it has no
     * Wi-Fi address.
     */
    public String generateMyPhoneQrCode(Context context) {
        WifiConnectionData data = new BuildConnectionData().getWithoutService();
        // Without an address no phone could reach this one, so there is no code to show.
        if (TextUtils.isEmpty(data.getIp())) {
            return null;
        }
        // Starts with QR_HEAD, then each field as its HandleScanResult key followed by the value,
        // all joined by ";", with no escaping of values.
        return HandleScanResult.QR_HEAD
                + ";" + HandleScanResult.KEY_IP + data.getIp()
                + ";" + HandleScanResult.KEY_NAME + data.getDeviceName()
                + ";" + HandleScanResult.KEY_DEVICE_ID + data.getDeviceId()
                + ";" + HandleScanResult.KEY_PLATFORM + data.getPlatform();
    }

    /**
     * Draws the code off the main thread and hands the bitmap to view.show.
     */
    @SuppressWarnings("unchecked")
    public void showQR(String content) {
        new RxJavaUtil<Bitmap>().syncRun(content, text -> {
            try {
                return new CreateQR().createQRCode(text, QR_SIZE);
            } catch (WriterException e) {
                LogMessagerUtil.logERROR(TAG, "generate qr ex:" + e.getMessage());
                // A failed encode yields null, so view.show can receive null.
                return null;
            }
        }, bitmap -> {
            // Checked when the bitmap arrives, since the screen may have detached meanwhile.
            if (view != null) {
                view.show(bitmap);
            }
        });
    }
}
