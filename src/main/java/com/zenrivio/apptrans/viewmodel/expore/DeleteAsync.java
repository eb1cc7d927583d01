/*
 * Deletes the items of a selection map in the background while a progress dialog counts them on
 * the main thread. Subclasses supply three hooks. deleteConfirm runs on the calling thread before
 * the work starts. delete(id) runs on an io thread once per map key. complete runs on the main
 * thread after every key has been tried, even when some deletes fail. ensureDelete is the entry
 * point: it does nothing for a null or empty map, and otherwise asks first unless ask is false.
 */
package com.zenrivio.apptrans.viewmodel.expore;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.rx.BaseOberver;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.widget.SetDialogView;
import com.zenrivio.protocol.ProgressData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public abstract class DeleteAsync {
    private static final String TAG = DeleteAsync.class.getName();
    /**
     * Only the keys are used, each passed to delete, and the map size is the total shown. The map
     * is read on the io thread while deletes run.
     */
    private Map<Integer, String> selectedItems;
    private Context context;
    public abstract void deleteConfirm();
    public abstract void complete();
    public abstract void delete(int id);


    /**
     * Defaults to true, so a confirmation dialog appears unless a caller turns it off.
     */
    private boolean ask =true;

    private TextView progressCountTV;
    private AlertDialog progressDialog;
    private View progressDialogView;
    private Button btCancel;
    private Button btDelete;
    private View dialogView;

    public boolean isAsk() {
        return ask;
    }

    public void setAsk(boolean ask) {
        this.ask = ask;
    }

    public DeleteAsync(Context context, Map<Integer, String> selectedItems) {
        this.context = context;
        this.selectedItems = selectedItems;
    }

    public void ensureDelete() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        if (!ask) {
            // 不需要再次提示
            asyncDelete();
            return;
        }
        new SetDialogView(context).setDialog(context, new SetDialogView.CallBack() {
            @Override
            public void confirm(View v) {
                asyncDelete();
            }

            @Override
            public void cancel(View v) {

            }
        }, context.getString(R.string.photodelete_dialog_tv_notice), context.getString(R.string.photodelete_dialog_tv_ensuredelete), context.getString(R.string.cancel), context.getString(R.string.delete));
    }

    private void asyncDelete() {

        deleteConfirm();
        BaseOberver oberver = new BaseOberver<ProgressData>() {
            @Override
            public void onNext(ProgressData progressData) {
                // The first emission, which carries only the total, creates the dialog showing 0
                // of N; later emissions rewrite the count. For three items, the text runs 0, 1, 2
                // and 3 of 3.
                if (progressDialog == null) {
                    showProgressDialog();

                } else {

                    if (progressCountTV != null) {
                        progressCountTV.setText(StringUtils.format(context.getString(R.string.manager_photo_delete_progress), String.valueOf(progressData.getCurrentSize()), String.valueOf(progressData.getContentLength())));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clearing both references lets the next run build a new dialog instead of
                // updating a dismissed one.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    progressCountTV =null;
                }
                complete();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    progressCountTV =null;
                }
                complete();
            }
        };
        Observable.create((ObservableEmitter<ProgressData> emitter) -> {
            try {
                int index = 0;
                ProgressData progressData = new ProgressData();
                // The total is emitted before any delete runs so that the dialog appears right
                // away.
                progressData.setContentLength(selectedItems.size());
                emitter.onNext(progressData);
                for (Integer id : selectedItems.keySet()) {
                    try {
                        // A failing delete is logged and skipped. index counts only successes, so
                        // the count can end below the total, for example 2 of 3 when one throws.
                        delete(id);
                        index++;
                        progressData.setCurrentSize(index);
                        emitter.onNext(progressData);
                    } catch (Exception e) {
                        LogMessagerUtil.logDebug(TAG, "delete  item failed:" + e.getMessage());
                    }
                }
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "delete items failed:" + e.getMessage());
            } finally {
                // Because of finally, the stream always completes, and complete runs after every
                // run.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(oberver);
    }

    /**
     * Must run on the main thread. It inflates the progress layout and starts the text at 0 of the
     * map size. setCancelable(false) also stops the back key from closing the dialog before the
     * run ends.
     */
    private void showProgressDialog() {
        progressDialogView = View.inflate(context, R.layout.manager_delete_photo_progress_dialog, null);
        progressCountTV = progressDialogView.findViewById(R.id.delete_photo_process_count_id);
        this.progressCountTV.setText(StringUtils.format(context.getString(R.string.manager_photo_delete_progress), String.valueOf(0), String.valueOf(selectedItems.size())));
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setView(progressDialogView);
        progressDialog = ad.create();
        progressDialog.setCancelable(false);//点击屏幕不消失
        progressDialog.show();
    }
}
