/*
 * Shared base for the explore screens. It owns a loading animation and a dialog helper, and it
 * finishes itself on any SwitchEventMessage. Its helpers queue files for transfer, cap quick
 * shares, share content URIs through the system chooser, and map file paths to MediaStore URIs.
 * Subclasses call showLoadingDialog and stopLoadingDialog in pairs. Transfers above 1000 files
 * without the saved unlock flag go through a dialog that either sends only the first 1000 or
 * stores the full list. onActivityResult sends that stored list when request code 2020 comes back.
 */
package com.zenrivio.apptrans.view.explore;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.eventbus.SwitchEventMessage;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.anim.LoadingDataAnim;
import com.zenrivio.apptrans.view.dialog.ShareFilesDialog;
import com.zenrivio.apptrans.view.transfer.SelectFilesManager;
import com.zenrivio.apptrans.view.transfer.TransferSelectData;
import com.zenrivio.apptrans.widget.SetDialogView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreBaseActivity extends BaseActivity {
    private LoadingDataAnim loadingDataAnim;
    private SetDialogView setDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDataAnim = new LoadingDataAnim();
        // Registration here is unconditional, which is why subclasses check isRegistered before
        // registering again.
        EventBus.getDefault().register(this);
        setDialogView = new SetDialogView(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SwitchEventMessage switchEventMessage) {
        // Any SwitchEventMessage posted while an explore screen is alive closes that screen.
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!(this instanceof PhotoAlbumActivity)
                && !(this instanceof AudioCategoryActivity)
                && !(this instanceof AudioAlbumActivity)
                && !(this instanceof DocumentActivity)
                && RemoteServerConfig.getInstance().isConnectState()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected void sendFolder(List<TransferEntity> transferEntitys, String fileType) {

    }

    protected void send(List<String> files, String fileType) {
        // For example, 1500 files without the unlock flag show the dialog. With the flag set, or
        // with 1000 or fewer files, all files are sent at once.
        if (files.size() > 1000) {
            if (!SavePreference.getBoolean(this, "unlock_1000_files")) {
                ShareFilesDialog fileShareDialog = new ShareFilesDialog(this, files);
                fileShareDialog.setCallBack(new ShareFilesDialog.CallBack() {
                    @Override
                    public void shareNow(List<String> transferList, String fileType) {
                        // shareNow only stores the full list and type; sending waits for
                        // onActivityResult with request code 2020.
                        ExploreBaseActivity.this.transferList = transferList;
                        ExploreBaseActivity.this.fileType = fileType;
                    }

                    @Override
                    public void transferOnly1000(List<String> transferList, String fileType) {
                        // subList is a view over the first 1000 entries, indices 0 to 999, of the
                        // list the dialog passes back.
                        List<String> sendFiles = transferList.subList(0, 1000);
                        sendFiles(sendFiles, fileType);
                    }
                }).setFileType(fileType).show();
            } else {
                sendFiles(files, fileType);
            }
        } else {
            sendFiles(files, fileType);
        }
    }

    private List<String> transferList;
    private String fileType;

    /**
     * Each call first prepares the send manager. It then packs the files, a fresh unique group id
     * and the file type into one TransferSelectData and hands it to localSendChache.
     */
    private void sendFiles(List<String> files, String fileType) {
        SelectFilesManager.getInstance().phonesSendPrepare();
        String groupId = GenerateUniqueId.getGuid();
        TransferSelectData transferSelectData = new TransferSelectData();
        transferSelectData.setGroupId(groupId);
        transferSelectData.setFileType(fileType);
        transferSelectData.setTransferList(files);
        SelectFilesManager.getInstance().localSendChache(transferSelectData);
    }

    protected void flyShare() {

    }

    protected void showLoadingDialog() {
        loadingDataAnim.show(this);
    }

    protected void stopLoadingDialog() {
        loadingDataAnim.stop(this);
    }

    protected boolean fromCloudActivity(boolean fromCloudActivity) {
        return this.fromCloudActivity = fromCloudActivity;
    }

    private boolean fromCloudActivity;

    protected boolean flyShareLimit(int selectVmsSize) {
        // Above 100 the dialog is shown and true is returned so the caller can abort; exactly 100
        // passes with false. Both dialog callbacks are empty.
        if (selectVmsSize > 100) {
            setDialogView.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void cancel(View view) {

                }

                @Override
                public void confirm(View view) {

                }
            }, "快速分享", "最多支持一次分享100个文件", null, getString(R.string.known));
            return true;
        }
        return false;
    }

    protected void baseShare(ArrayList<Uri> pathUris) {
        // An empty list returns without starting anything.
        if (pathUris.isEmpty()) return;
        Intent intent = new Intent();
        // The read grant lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // One URI uses ACTION_SEND with a single stream extra; two or more use
        // ACTION_SEND_MULTIPLE with the whole list.
        if (pathUris.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, pathUris.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pathUris);
        }
        intent.setType("*/*");
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Picks the MediaStore collection from the file type of url, then scans every row, comparing
     * its DATA path to url exactly. The first match returns the collection URI with the row id
     * appended; for example, an audio file at id 42 yields the audio URI plus /42. No match
     * returns null.
     */
    protected Uri getPathUri(String url) {
        Uri uri = null;
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(url);
        switch (fileType) {
            case "image":
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case "audio":
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case "video":
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri = MediaStore.Files.getContentUri("external");
                break;
        }
        Cursor cursor = managedQuery(uri, null, null, null, null);
        Uri pathUri = null;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            String data = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            if (url.equals(data)) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                pathUri = Uri.withAppendedPath(uri, "" + id);
                break;
            }
        }
        return pathUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2020 saves the unlock flag so later sends above 1000 skip the dialog, then
        // sends any list that shareNow stored.
        if (requestCode == 2020) {
            SavePreference.save(this, "unlock_1000_files", true);
            if (transferList != null && fileType != null)
                sendFiles(transferList, fileType);
        }
    }
}
