/*
 * Shows a dialog announcing a new app version and lets the user defer it or download and install
 * it. onCreate binds the views, fills in the version and description from the NewVersionModel,
 * then attaches the two button handlers. "Wait" records the deferral time in shared preferences
 * and closes the dialog. "Update" closes the dialog and reads an "apk" parameter from the model's
 * link, then downloads that file into a cache subfolder while a progress dialog tracks it,
 * installing it on success. The static DialogConfig.isShow flag is shared with showDialog so that
 * only one such dialog is shown at a time.
 */
package com.zenrivio.apptrans.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.config.DialogConfig;
import com.zenrivio.apptrans.model.apk.ApkModel;
import com.zenrivio.apptrans.model.version.NewVersionModel;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.RequestCallManaer;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.HashMap;
import java.util.Map;

public class NewVersionDialog extends Dialog {
    private static String TAG=NewVersionDialog.class.getName();
    private TextView tv_version;
    private TextView tv_description;
    private Button bt_wait;
    private Button bt_update;
    /**
     * Supplies the version text, description and link that the dialog reads.
     */
    private NewVersionModel newVerson;
    private Context mContext;

    /**
     * Holds the first progress report received; later reports never replace it.
     */
    private ProgressData progressData = null;

    /**
     * Only stores its arguments; the views stay null until onCreate binds them.
     */
    public NewVersionDialog(Context context, NewVersionModel newVerson) {
        super(context, R.style.custom_dialog);
        this.mContext=context;
        this.newVerson = newVerson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_version_dialog);
        // initView must run first, because initData and initListeren dereference view fields that
        // are null until findViewById fills them.
        initView();
        initData();
        initListeren();
    }

    private void initListeren(){
        bt_wait.setOnClickListener(v -> {
            // Clearing the shared flag lets a later showDialog call show a dialog again.
            DialogConfig.isShow=false;
            long time = System.currentTimeMillis();
            // The preferences file is named after the package and is private to the app; commit
            // writes synchronously, so the timestamp is stored before the dialog closes.
            SharedPreferences preferences = MainApplication.getContext().getSharedPreferences(MainApplication.getContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("checktime", time);
            editor.commit();
            cancel();
        });

        bt_update.setOnClickListener(v -> {
            DialogConfig.isShow=false;
            cancel();
            String apkUrl = null;
            try {
                // Any parse failure is logged and treated the same as a link without an "apk"
                // parameter.
                Map<String, String> params = UrlUtil.urlRequest(newVerson.getLink());
                if (params != null && params.containsKey("apk")) {
                    apkUrl = params.get("apk");
                }
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "get apk url ex" + e.getMessage());
            }
            // With no download URL the click just closes the dialog, and nothing is downloaded.
            if (TextUtils.isEmpty(apkUrl)) {
                return;
            }
            // The file name is the current time in milliseconds plus ".apk", so each attempt gets
            // a fresh file inside the update_apk cache folder, which is created next.
            String downAPKPath = FileUtil.comebine(FileUtil.getCacheFolder(mContext) + "/update_apk", System.currentTimeMillis() + ".apk");
            FileUtil.createFolder(FileUtil.getCacheFolder(mContext), "update_apk");

            ProgressDialog pd = new ProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.update_dialog));
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // downloadApk uses the save path as the request id, so cancelling by that path stops
            // this download.
            pd.setButton(Dialog.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.update_dialog_cancel), (dialog, which) -> {
                RequestCallManaer.getInstance().cancel(downAPKPath);
                pd.dismiss();
            });
            // The back key cannot close this dialog; only the cancel button or a finished or
            // failed download does.
            pd.setCancelable(false);
            // The result callback does nothing; completion is handled through the TaskEnum carried
            // by the progress reports.
            this.downloadApk(apkUrl, downAPKPath, result -> {

            }, progressData -> {
                if (this.progressData == null) {
                    this.progressData = progressData;
                }
                // Converts bytes to a percent, for example 512 of 2048 bytes gives 25; a content
                // length of zero yields infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                pd.setProgress((int) (progressData.getCurrentSize() * 100.00 / progressData.getContentLength()));
                // Success installs from the same save path; failure only closes the progress
                // dialog; any other state just moves the bar.
                if (TaskEnum.succeed == progressData.getTaskEnum()) {
                    pd.dismiss();
                    ApkModel apkModel = new ApkModel();
                    apkModel.installApk(downAPKPath);
                } else if (TaskEnum.failed == progressData.getTaskEnum()) {
                    pd.dismiss();
                }
            });
            pd.show();
        });
    }

    /**
     * Builds a request carrying the URL and the save path, then runs it through
     * RxJavaUtil.syncRun, forwarding each progress report to process and the final value, cast to
     * Boolean, to result. Either consumer may be null; null consumers and a null final value are
     * skipped.
     */
    private void downloadApk(String url, String fileSavePath, IConsumer<Boolean> result, IConsumer<ProgressData> process) {
        HttpRequestData httpRequestData = new HttpRequestData();
        // Keyed by its save path, so the cancel button can stop the download.
        httpRequestData.setId(fileSavePath);
        httpRequestData.setUrl(url);
        Map<String, String> body = new HashMap<>();
        body.put("savePath", fileSavePath);
        httpRequestData.setParamsBody(body);
        // The lambda ignores its argument and downloads the request captured from this method.
        new RxJavaUtil<>().syncRun(httpRequestData, text -> HttpDownloader.getInstance().download(httpRequestData, data -> {
            if (process != null) {
                process.accept(data);
            }
        }), async -> {
            if (async != null && result != null) {
                result.accept((Boolean) async);
            }
        });
    }

    private void initData(){
        // Prefixes the version with "v", so "2.1" shows as "v2.1".
        tv_version.setText("v"+newVerson.getVersion());
        tv_description.setText(newVerson.getDescription());
    }

    private void  initView(){
        tv_version=findViewById(R.id.version);
        tv_description=findViewById(R.id.description);
        bt_wait=findViewById(R.id.wait);
        bt_update=findViewById(R.id.update);
    }

    /**
     * The shared flag is set only after show() returns, so if show() throws, the flag stays false,
     * the dialog is dismissed, and a later call can try again.
     */
    public void showDialog(){
        try {
            if(!DialogConfig.isShow){
                show();
                DialogConfig.isShow=true;
            }
        }catch (Exception e){
            DialogConfig.isShow=false;
            dismiss();
        }
    }
}
