/*
 * Asks the user what to do with a list of selected file paths and reports the choice through a
 * callback. "Share now" opens the system share chooser with a link and title that depend on the
 * device language, then notifies the callback. "Transfer only" just notifies the callback, and
 * both choices then dismiss the dialog. Layout, listeners and theme are all set up by the
 * BaseDialog constructor, so setCallBack and setFileType are chained after construction and must
 * be called before the user taps a button.
 */
package com.zenrivio.apptrans.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.view.dialog.base.BaseDialog;

import java.util.List;
import java.util.Locale;

public class ShareFilesDialog extends BaseDialog<List<String>> {
    /**
     * Passed to startActivityForResult so the host activity can recognise the chooser's result in
     * onActivityResult.
     */
    public static final int SHARE_REQUEST_CODE = 2020;
    /**
     * Handed back unchanged to the callback; it stays null if setFileType is never called.
     */
    private String fileType;

    public ShareFilesDialog(Context context, List<String> selectFiles) {
        super(context, selectFiles);
    }

    private CallBack callBack;

    /**
     * Returns this for chaining; without a callback, a tap only dismisses the dialog.
     */
    public ShareFilesDialog setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public ShareFilesDialog setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    @Override
    protected int setContentView() {
        return R.layout.dialog_share_files;
    }

    @Override
    protected WindowManager.LayoutParams initTheme(Window window, WindowManager.LayoutParams attributes) {
        // The attributes are returned unchanged, so only the window animation differs from the
        // defaults.
        window.setWindowAnimations(R.style.AlphaDialogAnimation);
        return attributes;
    }

    @Override
    protected void initView() {
        // With cancelable off, the back key and outside taps cannot close the dialog; only the two
        // buttons dismiss it.
        setCancelable(false);
    }

    @Override
    protected int[] setClickIds() {
        // BaseDialog registers this dialog as the click listener for both ids.
        return new int[]{R.id.share_now, R.id.transfer_only_1000};
    }

    @Override
    protected void initData(List<String> selectFiles) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_now: {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getLink());
                shareIntent.putExtra(Intent.EXTRA_TITLE, getTitle());
                ((Activity) context).startActivityForResult(Intent.createChooser(shareIntent, null), SHARE_REQUEST_CODE);
                // The callback fires as soon as the chooser is launched, not when sharing
                // finishes.
                if (callBack != null) {
                    callBack.shareNow(bean, fileType);
                }
                dismiss();
            }
            break;
            case R.id.transfer_only_1000: {
                if (callBack != null) {
                    callBack.transferOnly1000(bean, fileType);
                }
                dismiss();
            }
            break;
        }
    }

    /**
     * 获取分享appLink
     */
    public static String getLink() {
        // Falls back to the English link for any language code not listed below, such as "it" or
        // "zh".
        String shareUrl = "https://share.example/en";
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (lang.equals("en")) {
            shareUrl = "https://share.example/en";
        } else if (lang.equals("ja")) {
            shareUrl = "https://share.example/ja";
        } else if (lang.equals("fr")) {
            shareUrl = "https://share.example/fr";
        } else if (lang.equals("de")) {
            shareUrl = "https://share.example/de";
        } else if (lang.equals("es")) {
            shareUrl = "https://share.example/es";
        }
        return shareUrl;
    }

    public static String getTitle() {
        // Uses the same language checks as getLink, with the English title as the fallback.
        String textContent = "Transfer Files Wirelessly & Safely";
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (lang.equals("en")) {
            textContent = "Transfer Files Wirelessly & Safely";
        } else if (lang.equals("ja")) {
            textContent = "ファイルをワイヤレスで安全に転送";
        } else if (lang.equals("fr")) {
            textContent = " Transférer sans fil et en toute sécurité";
        } else if (lang.equals("de")) {
            textContent = "Dateien drahtlos & sicher übertragen";
        } else if (lang.equals("es")) {
            textContent = "Enviar datos inalámbrica y seguramente";
        }
        return textContent;
    }

    /**
     * Both methods receive the dialog's file list and the file type that was set.
     */
    public interface CallBack {
        void shareNow(List<String> selectFiles, String fileType);

        void transferOnly1000(List<String> selectFiles, String fileType);
    }
}
