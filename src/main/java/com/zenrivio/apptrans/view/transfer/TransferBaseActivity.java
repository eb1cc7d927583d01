/*
 * Base for the transfer picker screens. It shows the loading animation, and it finishes the screen
 * when a SelectFilesFinishedEventMessage arrives. send hands a list of paths to SelectFilesManager
 * at most once per activity instance. Lists over 1000 paths go through ShareFilesDialog unless the
 * unlock preference is set. The dialog either sends the first 1000 at once or saves the full list
 * until the result for request 2020 comes back. Each send path posts the finished message, so
 * every transfer screen still registered closes.
 */
package com.zenrivio.apptrans.view.transfer;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;

import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.anim.LoadingDataAnim;
import com.zenrivio.apptrans.view.dialog.ShareFilesDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferBaseActivity extends BaseActivity {
    /**
     * Set to false only in onCreate. After the first call, every later send on this instance
     * returns early, even if the dialog path sent nothing yet.
     */
    private boolean send;
    /**
     * Preference key; once it is true, lists of any size skip the dialog.
     */
    public static final String UNLOCK_1000_FILES = "unlock_1000_files";
    /**
     * Filled by shareNow and read when request 2020 returns; it stays null if shareNow never ran.
     */
    private List<String> transferList;
    private String fileType;
    private LoadingDataAnim loadingDataAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDataAnim = new LoadingDataAnim();
        // Registered without a check, which is why subclasses test isRegistered before
        // registering.
        EventBus.getDefault().register(this);
        send = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectFilesFinishedEventMessage closeActivityMessage) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void send(List<String> data, String type) {
        if (send) {
            return;
        }
        send = true;
        // E.g. 1500 paths with no unlock stored opens the dialog; 1000 paths or fewer, or any size
        // once unlocked, falls through to a direct send.
        if (data.size() > 1000 && !SavePreference.getBoolean(this, UNLOCK_1000_FILES)) {
            new ShareFilesDialog(this, data).setCallBack(new ShareFilesDialog.CallBack() {
                @Override
                public void shareNow(List<String> data, String type) {
                    // Nothing is sent here; the full list and type wait for onActivityResult.
                    transferList = data;
                    fileType = type;
                }

                @Override
                public void transferOnly1000(List<String> data, String type) {
                    //发送前1000张
                    List<String> mData = data.subList(0, 1000);
                    // Only indexes 0 to 999 go out. With 1500 paths, 1000 are sent and the
                    // remaining 500 are not.
                    SelectFilesManager.getInstance().send(mData, type);
                    EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
                }
            }).setFileType(type).show();
            return;
        }
        // Sends the whole list, then the posted message finishes this and the other registered
        // transfer screens.
        SelectFilesManager.getInstance().send(data, type);
        EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
    }

    protected void sendFolder(List<TransferEntity> list, String type) {
    }

    protected void showLoadingDialog() {
        loadingDataAnim.show(this);
    }

    protected void stopLoadingDialog() {
        loadingDataAnim.stop(this);
    }

    protected void setAnimatorListener(Animator.AnimatorListener listener) {
        loadingDataAnim.setAnimListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the share chooser of request 2020 (which answers RESULT_CANCELED): the unlock
        // is stored permanently, then what shareNow saved is sent; nothing if shareNow never ran.
        if (requestCode == 2020) {
            SavePreference.save(this, UNLOCK_1000_FILES, Boolean.valueOf(true));
            if (transferList == null || fileType == null) {
                return;
            }
            // Sends the full saved list, not only its first 1000 entries.
            SelectFilesManager.getInstance().send(transferList, fileType);
            EventBusSendMsg.post(new SelectFilesFinishedEventMessage());
        }
    }
}
