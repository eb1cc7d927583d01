/*
 * Shows a download link taken from the layout together with a 480-pixel QR code of that link, and
 * copies the link to the clipboard when it is tapped.
 */
package com.zenrivio.apptrans.view.connect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.qr.CreateQR;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.activity.BaseActivity;

public class ShareAppTransActivity extends BaseActivity {
    private ImageButton back;
    private TextView link;
    private ImageView qrCode;
    private String TAG = ShareAppTransActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_phonetrans);
        initView();
        initClickListenner();
        getQrCode();
    }

    private void initView() {
        link = findViewById(R.id.link);
        back = findViewById(R.id.back);
        qrCode = findViewById(R.id.qrcode);

    }

    private void initClickListenner() {
        back.setOnClickListener((v) -> finish());
        link.setOnClickListener((v) -> {
            ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence charSequence = link.getText();
            // The clip gets a null label and carries the link text exactly as displayed.
            ClipData data = ClipData.newPlainText(null, charSequence);
            manager.setPrimaryClip(data);
            Toast.makeText(ShareAppTransActivity.this, getString(R.string.share_copy_succeed), Toast.LENGTH_SHORT).show();
        });
    }


    private void getQrCode() {
        CreateQR myQR = new CreateQR();
        // The link text comes from the layout, so this must run after initView; empty text means
        // no QR code is drawn.
        String download = link.getText().toString();
        if (download.isEmpty()) {
            return;
        }
        Bitmap bitmap = null;
        try {
            // On a WriterException the error is logged and the image view stays empty.
            bitmap = myQR.createQRCode(download, 480);
        } catch (WriterException e) {
            LogMessagerUtil.logERROR(TAG, "generate qr ex:" + e.getMessage());
        }

        if (download != null && bitmap != null) {
            qrCode.setImageBitmap(bitmap);
        }
    }

}
