/*
 * Shows the per-file progress of one transfer group with the current peer device, and lets the
 * user filter, retry and delete its entries. onCreate needs intent extras "groupId" and
 * "taskCategory" and a current connection; it builds the adapter, views and listeners, registers
 * with EventBus and merges stored history rows into progressList. Live ProgressData events update
 * progressList and, while a status filter is active, the filtered tempList; two memberId-to-index
 * maps skip linear scans when their cached index still holds the same member. Connection events
 * keep the peer's IP current, and an empty IP makes every retry path show an offline toast instead
 * of sending.
 */
package com.zenrivio.apptrans.view.transfer;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.AppTransferAdapter;
import com.zenrivio.apptrans.cache.transfer.ReadTransferDetail;
import com.zenrivio.apptrans.cmodel.transfer.CTransferFileModel;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.config.TransferConfig;
import com.zenrivio.apptrans.daemonservice.AppTransferService;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.eventbus.DeleteGroup;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.KeepScreen;
import com.zenrivio.apptrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.play.PlayModel;
import com.zenrivio.apptrans.radar.RadarClientManager;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.widget.ClearDialog;
import com.zenrivio.apptrans.widget.DeleteAsyncDialog;
import com.zenrivio.apptrans.widget.ToastUIView;
import com.zenrivio.apptrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.apptrans.widget.bubblepop.MenuData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The setup order matters: initData must run before initView, which reads wifiConnectionData and
 * the adapter. initListener reads the views that initView sets.
 */
public class AppTransferDetailActivity extends BaseActivity {

    /**
     * Holds the current peer connection; its IP is set by the sticky connection event and cleared
     * when the device is removed, so an empty IP means offline.
     */
    private WifiConnectionData wifiConnectionData;
    /**
     * Both come from intent extras, and a null in either closes the screen. groupId filters
     * incoming progress events, and taskCategory is passed on to receive retries.
     */
    private String groupId, taskCategory;

    private ListView transferListView;
    /**
     * Every row of the group, in arrival order. The adapter shows this same list object while no
     * filter is set, so changes here appear after notifyDataSetChanged.
     */
    private List<ProgressData> progressList;
    /**
     * memberIds deleted on this screen; onEvent drops later progress for them so removed rows do
     * not come back.
     */
    private Map<String, Boolean> hiddenProgressDatas;

    /**
     * Opens non-image files that have a local path, for a plain item click.
     */
    private PlayModel playModel;

    private ImageView enterSelectionModeTextView;
    private TextView selectAllTextView;
    private TextView cancelTextView;

    private BubbleWithArrowPopup filterPopup;
    /**
     * The four filter entries, in the order the popup's switch expects: all, running, complete,
     * failed.
     */
    private List<MenuData> menuDatas = new ArrayList<>();
    private ProgressDialog retryProgressDialog;
    private ImageView filterTransferType;
    private DeleteAsyncDialog deleteDialog;
    private AppTransferAdapter apptransferAdapter;

    /**
     * The filtered subset shown while a status filter is active. It is empty both when no filter
     * is set and when a filter matches nothing.
     */
    private List<ProgressData> tempList = new ArrayList<>();

    /**
     * Maps memberId to its index in progressList; an entry is added once a linear scan finds the
     * member or a progress event appends it.
     */
    private Map<String, Integer> fastQueryAllMap;

    /**
     * memberId to index in tempList. It is rebuilt by filterType and updated when a linear scan in
     * updateTempData finds a member.
     */
    private Map<String, Integer> fastQueryTempMap;

    /**
     * Time of the last scroll-state change, starting at creation. Progress updates scroll the list
     * only after 5 seconds without user scrolling.
     */
    private long lastSlideTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The initializers below call finish() without stopping onCreate, so the null list view
        // check is what prevents registering or reading history after a failed setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_transfer);
        initData();
        initView();
        initListener();
        if (transferListView == null) {
            finish();
            return;
        }
        // The ProgressData, KeepScreen and connection handlers start receiving only from here. The
        // sticky WifiConnectionData event is delivered at once if one was posted.
        EventBus.getDefault().register(this);

        // Applies the saved keep-screen setting at start; later changes arrive through the
        // KeepScreen event.
        if (TransferConfig.getInstance().isKeepScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        ReadTransferDetail readTransferDetail = new ReadTransferDetail();
        // Stored history rows are appended only if no live progress event has already added that
        // member. Live events index their members in fastQueryAllMap, and this check keeps a
        // member from showing twice.
        readTransferDetail.readDetailGroup(groupId, wifiConnectionData.getDeviceId(), progressDatas -> {
            if (progressDatas == null) {
                return;
            }
            for (ProgressData progressData : progressDatas) {
                if (!fastQueryAllMap.containsKey(progressData.getMemberId())) {
                    progressList.add(progressData);
                }
            }
            apptransferAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Creates the maps first, so they exist even when finish() is called on a missing extra or
     * connection.
     */
    private void initData() {
        playModel = new PlayModel();
        this.hiddenProgressDatas = new HashMap<>();

        fastQueryAllMap = new HashMap<>();
        fastQueryTempMap = new HashMap<>();

        this.groupId = getIntent().getStringExtra("groupId");
        this.taskCategory = getIntent().getStringExtra("taskCategory");
        if (groupId == null || taskCategory == null) {
            finish();
            return;
        }
        this.wifiConnectionData = ConnectionDeviceManager.getInstance().getCurrentWifiData();
        if (wifiConnectionData == null) {
            finish();
            return;
        }
        this.progressList = new ArrayList<>();
        // The adapter gets progressList itself (not a copy) plus the peer IP, and reports back
        // through this callback.
        apptransferAdapter = new AppTransferAdapter(this, wifiConnectionData.getIp(), progressList, new AppTransferAdapter.CallBack() {
            @Override
            public void adapterSelectAllMode(boolean isSelectAll) {
                // The adapter reports a select-all change here. Passing false only updates the
                // "select all" label and does not push the selection back into the adapter.
                selectAllMode(isSelectAll, false);
            }

            @Override
            public void retry(ProgressData progressData) {
                // An empty IP means the peer is offline, so the retry is refused with a toast.
                if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                    ToastUIView.makeText(AppTransferDetailActivity.this, R.string.there_is_offline, Toast.LENGTH_SHORT).show();
                    return;
                }
                retryTransfer(taskCategory, progressData);
            }

            @Override
            public void cancel(ProgressData progressData) {

            }

            @Override
            public void deleteButtonVisibility(int visibility) {
                // Delete and retry buttons share one visibility, and each is set only when it
                // differs from the current value.
                if (findViewById(R.id.delete_files).getVisibility() != visibility) {
                    findViewById(R.id.delete_files).setVisibility(visibility);
                }
                if (findViewById(R.id.retry_files).getVisibility() != visibility) {
                    findViewById(R.id.retry_files).setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Shown when a send retry request returns any code other than 200.
     */
    private void showRetryFailedToast() {
        Toast.makeText(AppTransferDetailActivity.this, getString(R.string.transfer_retry_failed), Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        // Stops setup if initData had no connection, which leaves transferListView null so
        // onCreate finishes.
        if (wifiConnectionData == null) {
            finish();
            return;
        }
        this.transferListView = findViewById(R.id.transfer_list_view);
        transferListView.setAdapter(apptransferAdapter);
        // An empty 52 dp footer row adds space below the last item. Because it sits at position
        // data size, the click handlers reject positions past the last data index.
        TextView bpView = new TextView(AppTransferDetailActivity.this);
        bpView.setGravity(Gravity.CENTER);
        bpView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(52)));
        transferListView.addFooterView(bpView);
        // The online label starts from the device manager's state. The connection and removal
        // events update it later.
        if (ConnectionDeviceManager.getInstance().deviceOnline(wifiConnectionData.getDeviceId())) {
            ((TextView) (findViewById(R.id.online))).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) (findViewById(R.id.online))).setText(R.string.online);
        } else {
            ((TextView) (findViewById(R.id.online))).setTextColor(Color.parseColor("#999999"));
            ((TextView) (findViewById(R.id.online))).setText(R.string.not_online);
        }
        ((TextView) findViewById(R.id.title)).setText(wifiConnectionData.getDeviceName());
        this.enterSelectionModeTextView = findViewById(R.id.enter_selection_mode);
        this.selectAllTextView = findViewById(R.id.select_all);
        this.cancelTextView = findViewById(R.id.cancel);

        this.filterTransferType = findViewById(R.id.filter_transfer_type);


        // Popup positions 0 to 3 map to these entries in this order; the switch below relies on
        // it.
        menuDatas.add(new MenuData(this.getString(R.string.transfer_filter_all), R.drawable.transfer_filter_all, R.color.sort_un_selected_color, R.color.sort_selected_color));
        menuDatas.add(new MenuData(this.getString(R.string.transfer_filter_running), R.drawable.transfer_filter_running, R.color.sort_un_selected_color, R.color.sort_selected_color));
        menuDatas.add(new MenuData(this.getString(R.string.transfer_filter_complete), R.drawable.transfer_filter_complete, R.color.sort_un_selected_color, R.color.sort_selected_color));
        menuDatas.add(new MenuData(this.getString(R.string.transfer_failed), R.drawable.transfer_filter_fail, R.color.sort_un_selected_color, R.color.sort_selected_color));
        filterPopup = new BubbleWithArrowPopup(AppTransferDetailActivity.this, menuDatas, (adapterView, view, position, id) -> {

            // Selection is single-choice: every entry is cleared, then the tapped row's MenuData,
            // taken from the view tag, is marked.
            for (int m = 0; m < menuDatas.size(); m++) {
                menuDatas.get(m).setSelected(false);
            }
            ((MenuData) view.getTag()).setSelected(true);

            // Each position maps to a set of task states: 1 shows waiting and running, 2
            // succeeded, 3 failed and cancelled. Position 0 passes null to restore the full list.
            switch (position) {
                case 0:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0f);
                    filterType(null);
                    break;
                case 1:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0f);
                    filterType(new TaskEnum[]{TaskEnum.waiting, TaskEnum.running});
                    break;
                case 2:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0f);
                    filterType(new TaskEnum[]{TaskEnum.succeed});
                    break;
                case 3:
                    ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0.5f);
                    filterType(new TaskEnum[]{TaskEnum.failed, TaskEnum.cancel});
                    break;
            }
            filterPopup.notifyDataSetChanged();
            filterPopup.dismiss();
        });

    }

    /**
     * Swaps the header between normal controls (selection icon, filter, back) and selection
     * controls (select all, cancel). Leaving selection mode hides delete and retry and clears
     * every item's selection.
     */
    private void selectionMode(boolean isSelectionMode) {
        enterSelectionModeTextView.setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);
        filterTransferType.setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.back).setVisibility(isSelectionMode ? View.INVISIBLE : View.VISIBLE);

        selectAllTextView.setVisibility(isSelectionMode ? View.VISIBLE : View.INVISIBLE);
        cancelTextView.setVisibility(isSelectionMode ? View.VISIBLE : View.INVISIBLE);
        if (!isSelectionMode) {
            findViewById(R.id.delete_files).setVisibility(View.GONE);
            findViewById(R.id.retry_files).setVisibility(View.GONE);
            selectAllMode(false, true);
        }
        apptransferAdapter.setSelectionMode(isSelectionMode);
    }

    /**
     * Returns early because onCreate also calls this when setup failed and the views are null.
     */
    private void initListener() {
        if (transferListView == null) {
            return;
        }
        transferListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change, start or stop, resets the 5 second pause before
                // progress updates may scroll the list again.
                lastSlideTime = System.currentTimeMillis();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        transferListView.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores the footer row; for example with 10 items the footer is position 10 and 10 >
            // 9 returns.
            if (position > apptransferAdapter.getData().size() - 1) {
                return;
            }
            // In selection mode a tap toggles the row's check box. Otherwise failed items are
            // retried, images open in the viewer, and other local files are played.
            if (apptransferAdapter.isSelectMode()) {
                view.findViewById(R.id.check_box).performClick();
            } else {
                if (apptransferAdapter.getItem(position).getTaskEnum() == TaskEnum.failed) {
                    if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                        ToastUIView.makeText(AppTransferDetailActivity.this, R.string.there_is_offline, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    retryTransfer(taskCategory, apptransferAdapter.getItem(position));
                    return;
                }
                if (openPicture(apptransferAdapter.getItem(position))) {
                    return;
                }
                if (!TextUtils.isEmpty(apptransferAdapter.getItem(position).getPath()) && !apptransferAdapter.getItem(position).getPath().startsWith("http://")) {
                    playModel.play(AppTransferDetailActivity.this, apptransferAdapter.getItem(position).getPath(),
                            apptransferAdapter.getItem(position).getThumbUrl());
                }
            }
        });

        // Long press toggles selection mode, then clicks the pressed row's check box so that row
        // is selected right away.
        transferListView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position > apptransferAdapter.getData().size() - 1) {
                return true;
            }
            selectionMode(!apptransferAdapter.isSelectMode());
            view.findViewById(R.id.check_box).performClick();
            return true;
        });

        this.enterSelectionModeTextView.setOnClickListener(v -> selectionMode(true));
        filterTransferType.setOnClickListener(view -> {
            // The popup is anchored under the filter icon with a 22 dp by 118 dp offset.
            filterPopup.showAsDropDown(filterTransferType, DensityUtils.dp2px(22), DensityUtils.dp2px(118));
        });
        findViewById(R.id.back).setOnClickListener(v -> finish());
        cancelTextView.setOnClickListener(v -> selectionMode(false));
        selectAllTextView.setOnClickListener(v -> {
            // The tag is null until selectAllMode first runs, so the first tap selects all. After
            // that the stored boolean is inverted.
            if (selectAllTextView.getTag() == null) {
                selectAllMode(true, true);
                return;
            }
            selectAllMode(!(boolean) selectAllTextView.getTag(), true);
        });

        // The dialog returns whether files should also be removed. Its type comes from the first
        // row, or send when the list is empty.
        findViewById(R.id.delete_files).setOnClickListener(v -> new ClearDialog<Boolean>(AppTransferDetailActivity.this, "", (text, deleteFile) -> {
            deleteFiles(deleteFile);

        }).setProgressDataType(progressList.size() > 0 ? progressList.get(0).getType() : ProgressDataType.send).show());

        findViewById(R.id.retry_files).setOnClickListener(v -> {
            if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                ToastUIView.makeText(AppTransferDetailActivity.this, R.string.there_is_offline, Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog is created once and reused. It closes after a fixed 5 seconds whatever
            // the retry outcome.
            if (retryProgressDialog == null) {
                retryProgressDialog = new ProgressDialog(this);
                retryProgressDialog.setMessage(getString(R.string.retry_waiting));
                retryProgressDialog.setCanceledOnTouchOutside(false);
            }
            retryProgressDialog.show();
            new Handler().postDelayed(() -> {
                retryProgressDialog.dismiss();
            }, 5000);

            List<String> listIds = new ArrayList<>();
            List<String> sendListIds = new ArrayList<>();
            // Only selected failed rows are retried, split by direction. Each is set to waiting
            // locally before any request is sent.
            for (ProgressData progressData : apptransferAdapter.getData()) {
                if (progressData.isSelect() && progressData.getTaskEnum() == TaskEnum.failed) {
                    if (progressData.getType() == ProgressDataType.receive) {
                        listIds.add(progressData.getMemberId());
                    } else if (progressData.getType() == ProgressDataType.send) {
                        sendListIds.add(progressData.getMemberId());
                    }
                    progressData.setTaskEnum(TaskEnum.waiting);
                }
            }
            if (listIds.size() > 0) {
                //异步遍历
                new RxJavaUtil<String>().syncRun(listIds, list -> {
                    for (int i = 0; i < list.size(); i++) {
                        //then start download task
                        TransferRetryData transferRetryData = new TransferRetryData();
                        transferRetryData.setIp(wifiConnectionData.getIp());
                        transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
                        transferRetryData.setMemberId(list.get(i));
                        AppTransferService.retryWork(transferRetryData);
                    }
                });
            }
            if (sendListIds.size() > 0) {
                // Send retries go in one batched request for all selected members; a code other
                // than 200 shows the failure toast.
                new CTransferFileModel().retryTransferTask(wifiConnectionData.getIp(), wifiConnectionData.getDeviceId(), sendListIds, code -> {
                    if (code != 200) {
                        showRetryFailedToast();
                    }
                });
            }
            // After a retry the screen leaves selection mode and goes back to the "all" filter, so
            // the rows now set to waiting stay visible.
            selectAllMode(false, true);
            selectionMode(false);
            for (int m = 0; m < menuDatas.size(); m++) {
                menuDatas.get(m).setSelected(false);
            }
            menuDatas.get(0).setSelected(true);
            ((Guideline) findViewById(R.id.guide_center)).setGuidelinePercent(0f);
            filterType(null);

        });
    }

    /**
     * Sets the member's stored history "state" to "0" first. It then asks the peer to re-pull a
     * sent file, or restarts a received file through the local service.
     */
    private void retryTransfer(String taskCategory, ProgressData progressData) {
        SqliteClientManager.getInstance().update(new TransferHistoryTb(), "state", "memberId", progressData.getMemberId(), String.valueOf(0));
        if (ProgressDataType.send == progressData.getType()) {
            TransferRetryData transferRetryData = new TransferRetryData();
            transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
            transferRetryData.setMemberId(progressData.getMemberId());
            // For sends, the request names the ServerConfig address with port while it is posted
            // to the peer's IP.
            transferRetryData.setIp(ServerConfig.getInstance().getIpWithPort());
            new CTransferFileModel().retryTransferTask(wifiConnectionData.getIp(), transferRetryData, (code) -> {
                if (code != 200) {
                    showRetryFailedToast();
                }
            });
        } else {
            TransferRetryData transferRetryData = new TransferRetryData();
            transferRetryData.setIp(wifiConnectionData.getIp());
            transferRetryData.setDeviceId(wifiConnectionData.getDeviceId());
            transferRetryData.setMemberId(progressData.getMemberId());
            transferRetryData.setTaskCategory(taskCategory);
            AppTransferService.retryWork(transferRetryData);
        }
    }


    /**
     * Does nothing with no rows. The direction of the whole group is taken from the first row of
     * the adapter's current data.
     */
    private void deleteFiles(boolean deleteFile) {
        if (apptransferAdapter.getData().size() == 0) {
            return;
        }
        boolean isSend = false;
        if (apptransferAdapter.getData().get(0).getType() == ProgressDataType.send) {
            isSend = true;
        }

        // The progress dialog is only shown when files are also deleted. The cancel callbacks
        // update it only if it has been created.
        if (deleteFile) {
            if (deleteDialog == null) {
                deleteDialog = new DeleteAsyncDialog(this);
                deleteDialog.setCanceledOnTouchOutside(false);
            }
            deleteDialog.show();
        }
        // With select-all on and tempList empty, the whole group is cancelled by groupId instead
        // of by member list.
        if (apptransferAdapter.isSelectAllMode() && tempList.size() == 0) {
            TransferCancelData transferCancelData = new TransferCancelData();
            transferCancelData.setGroupId(groupId);
            transferCancelData.setDeleteFile(deleteFile);
            transferCancelData.setSend(isSend);
            new CTransferFileModel().cancelTransferTask(wifiConnectionData.getIp(), transferCancelData, (code, progress) -> {
                // Callback results run on the main thread. Code -1 marks the end: the dialog
                // closes, DeleteGroup is posted and the screen closes; other codes update the
                // dialog with the progress value.
                runOnUiThread(() -> {
                    if (deleteDialog != null && code != -1) {
                        deleteDialog.setText(code, progress);
                    }
                    if (code == -1) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                        EventBusSendMsg.post(new DeleteGroup(groupId));
                        finish();
                    }
                });
            });
        } else {
            // Otherwise only the selected members, taken from whatever the adapter shows, are
            // cancelled.
            List<String> selectList = new ArrayList<>();
            for (ProgressData progressData : apptransferAdapter.getData()) {
                if (progressData.isSelect()) {
                    selectList.add(progressData.getMemberId());
                }
            }
            TransferCancelData transferCancelData = new TransferCancelData();
            transferCancelData.setGroupId(groupId);
            transferCancelData.setMemberIds(selectList);
            transferCancelData.setSend(isSend);
            transferCancelData.setDeleteFile(deleteFile);
            new CTransferFileModel().cancelTransferTask(wifiConnectionData.getIp(), transferCancelData, (code, progress) -> {
                runOnUiThread(() -> {
                    if (deleteDialog != null && code != -1) {
                        deleteDialog.setText(code, progress);
                    }
                    // In this per-member path, code -1 only closes the dialog and the screen stays
                    // open.
                    if (code == -1) {
                        if (deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                });
            });
            // Rows are removed from the UI right away without waiting for the request. Marking
            // them hidden makes onEvent ignore their later progress.
            for (String memberId : selectList) {
                hiddenProgressDatas.put(memberId, true);
                for (int i = 0; i < progressList.size(); i++) {
                    if (memberId.equals(progressList.get(i).getMemberId())) {
                        progressList.remove(i);
                        // Stepping back after a removal makes the loop check the element that
                        // shifted into index i.
                        i--;
                    }
                }
            }

            // Selected rows are also dropped from the filtered list, so the view shows the removal
            // while a filter is active.
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).isSelect()) {
                    tempList.remove(i);
                    i--;
                }
            }
            apptransferAdapter.notifyDataSetChanged();
            selectionMode(false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen keepScreen) {
        // Ignored once the activity is finishing, so the window flags are not changed during
        // teardown.
        if (isFinishing()) {
            return;
        }
        //是否保持屏幕常亮
        if (keepScreen.isOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void filterType(TaskEnum[] filterTaskEnums) {
        // Null restores the full list and clears the adapter's filter states. updateTempData and
        // updateAllData use that null to tell that no filter is active.
        if (filterTaskEnums == null) {
            tempList.clear();
            apptransferAdapter.setData(progressList);
            apptransferAdapter.setTaskEnums(null);
            return;
        }
        tempList.clear();
        fastQueryTempMap.clear();
        boolean hasFirstInProgress = false;
        int firstInProgress = 0;
        // States form the outer loop, so rows are grouped by the order of the filter array. For
        // waiting and running, all waiting rows come before all running ones.
        for (TaskEnum taskEnum : filterTaskEnums) {
            for (ProgressData progressModel : progressList) {
                if (progressModel.getTaskEnum() == taskEnum) {
                    // Records the progressList index of the first running row found, used below to
                    // scroll the list.
                    if (progressModel.getTaskEnum() == TaskEnum.running && !hasFirstInProgress) {
                        hasFirstInProgress = true;
                        firstInProgress = progressList.indexOf(progressModel);
                    }
                    tempList.add(progressModel);
                }
            }
        }
        // Rebuilds the temp index to match the new tempList order.
        for (int m = 0; m < tempList.size(); m++) {
            fastQueryTempMap.put(tempList.get(m).getMemberId(), m);
        }
        apptransferAdapter.setData(tempList);
        apptransferAdapter.setTaskEnums(filterTaskEnums);
        if (hasFirstInProgress) {
            transferListView.setSelection(firstInProgress);
        }
    }

    private void selectAllMode(boolean isSelAll, boolean isToItem) {
        this.selectAllTextView.setTag(isSelAll);
        // The tag is the single record of the select-all state; the label reads "deselect all"
        // while it is true.
        this.selectAllTextView.setText((boolean) selectAllTextView.getTag() ? R.string.deselect_all : R.string.select_all);
        if (isToItem) {
            apptransferAdapter.selectAllMode(isSelAll);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {

        // Dropped early: members deleted on this screen and events for other groups.
        if (hiddenProgressDatas.containsKey(progressData.getMemberId())) {
            return;
        }
        if (!groupId.equals(progressData.getGroupId())) {
            return;
        }

        // The full list is updated before the filtered list, so a member is indexed in
        // progressList even when the active filter hides it.
        updateAllData(progressData);

        updateTempData(progressData);
    }


    private void updateTempData(ProgressData progressData) {
        // No filter active, so the adapter shows progressList, which updateAllData has already
        // updated.
        if (apptransferAdapter.getTaskEnums() == null) {
            return;
        }
        boolean isContains = false;
        for (TaskEnum taskEnum : apptransferAdapter.getTaskEnums()) {
            if (taskEnum == progressData.getTaskEnum()) {
                isContains = true;
                break;
            }
        }
        // The new state is outside the filter, so every copy of the member leaves tempList. The
        // adapter is only notified when something was removed.
        if (!isContains) {
            boolean isFind = false;
            for (int i = 0; i < tempList.size(); i++) {
                if (!progressData.getMemberId().equals(tempList.get(i).getMemberId())) {
                    continue;
                }
                tempList.remove(i);
                i--;
                isFind = true;
            }
            if (isFind) {
                apptransferAdapter.notifyDataSetChanged();
            }
            return;
        }

        int position = -1;
        // Fast path: the cached index is used only if it is in range and still holds this
        // memberId. Removals shift entries and can make the cached index stale.
        if (fastQueryTempMap.get(progressData.getMemberId()) != null) {
            position = fastQueryTempMap.get(progressData.getMemberId());
        }

        if (position != -1 && tempList.size() > position) {
            if (tempList.get(position).getMemberId().equals(progressData.getMemberId())) {
                tempList.set(position, progressData);
                apptransferAdapter.updateItemProgressUI(position, transferListView);
                return;
            }
        }

        // Slow path: a linear scan replaces the member and re-caches its index. A member that is
        // not found is appended without being indexed.
        boolean isFind = false;
        for (int i = 0; i < tempList.size(); i++) {
            if (!tempList.get(i).getMemberId().equals(progressData.getMemberId())) {
                continue;
            }
            tempList.set(i, progressData);
            fastQueryTempMap.put(progressData.getMemberId(), i);
            isFind = true;
            position = i;
            break;
        }
        if (isFind) {
            apptransferAdapter.updateItemProgressUI(position, transferListView);
            // The list follows progress only when the user has not scrolled for 5 seconds. It
            // scrolls to five rows above the item, for example position 12 scrolls to 7, while
            // positions 0 to 5 are used as they are.
            if (lastSlideTime + 5 * 1000 < System.currentTimeMillis()) {
                transferListView.setSelection(position > 5 ? position - 5 : position);
            }
        } else {
            tempList.add(progressData);
            // The new row's view is built once before the adapter is told the data changed.
            apptransferAdapter.getView(tempList.indexOf(progressData), null, transferListView);
            apptransferAdapter.notifyDataSetChanged();
        }
    }

    private void updateAllData(ProgressData progressData) {
        // Same cache-then-scan lookup as updateTempData, against progressList and fastQueryAllMap.
        int position = -1;
        if (fastQueryAllMap.get(progressData.getMemberId()) != null) {
            position = fastQueryAllMap.get(progressData.getMemberId());
        }
        if (position != -1 && progressList.size() > position) {
            // Deleting rows shifts progressList without updating the map, so the memberId is
            // compared before the cached slot is overwritten.
            if (progressList.get(position).getMemberId().equals(progressData.getMemberId())) {
                progressList.set(position, progressData);
                // While a filter owns the adapter, even with no rows, progressList positions do
                // not match visible rows, so the row is not redrawn.
                if (apptransferAdapter.getTaskEnums() == null) {
                    apptransferAdapter.updateItemProgressUI(position, transferListView);
                }
                return;
            }
        }


        boolean isFind = false;
        // On a cache miss, the first row with this memberId is replaced and its index cached for
        // the next event.
        for (int i = 0; i < progressList.size(); i++) {
            if (TextUtils.isEmpty(progressList.get(i).getMemberId())) {
                System.out.println("aaa");
            }
            if (!progressList.get(i).getMemberId().equals(progressData.getMemberId())) {
                continue;
            }
            progressList.set(i, progressData);
            fastQueryAllMap.put(progressData.getMemberId(), i);
            isFind = true;
            position = i;
            break;
        }
        if (isFind) {
            if (apptransferAdapter.getTaskEnums() == null) {
                apptransferAdapter.updateItemProgressUI(position, transferListView);
                // Same 5 second idle rule as the filtered list; for example position 3 is used as
                // is and position 20 scrolls to 15.
                if (lastSlideTime + 5 * 1000 < System.currentTimeMillis()) {
                    transferListView.setSelection(position > 5 ? position - 5 : position);
                }
            }
        } else {
            // Members not yet in progressList are appended and indexed, and the adapter is always
            // notified.
            progressList.add(progressData);
            // The new index is the last slot, for example 7 when the list had 7 rows before the
            // add.
            fastQueryAllMap.put(progressData.getMemberId(), progressList.size() - 1);
            if (apptransferAdapter.getTaskEnums() == null) {
                apptransferAdapter.getView(progressList.indexOf(progressData), null, transferListView);
            }
            apptransferAdapter.notifyDataSetChanged();
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WifiConnectionData wifiConnectionData) {
        // Only the device this screen shows is affected, and an event without an IP leaves the
        // stored IP and the label unchanged.
        if (wifiConnectionData.getDeviceId().equals(this.wifiConnectionData.getDeviceId())) {
            if (TextUtils.isEmpty(wifiConnectionData.getIp())) {
                return;
            }
            // Storing the IP here re-enables retries, which check for an empty IP.
            this.wifiConnectionData.setIp(wifiConnectionData.getIp());
            ((TextView) (findViewById(R.id.online))).setTextColor(Color.parseColor("#388BEC"));
            ((TextView) (findViewById(R.id.online))).setText(R.string.online);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveDeviceFromUIMessage removeDeviceFromUIMessage) {
        // Clearing the IP makes every retry path show the offline toast until a new connection
        // event brings an IP.
        if (removeDeviceFromUIMessage.getWifiConnectionData().getDeviceId().equals(wifiConnectionData.getDeviceId())) {
            wifiConnectionData.setIp(null);
            ((TextView) (findViewById(R.id.online))).setTextColor(Color.parseColor("#999999"));
            ((TextView) (findViewById(R.id.online))).setText(R.string.not_online);
        }
    }

    /**
     * Returns true when the click was handled, either by the corrupt-file toast or by opening the
     * viewer. False lets the caller try playing the file.
     */
    private boolean openPicture(ProgressData progressData) {
        if (TextUtils.isEmpty(progressData.getThumbUrl())) {
            return false;
        }
        // A local thumbnail whose file path no longer exists counts as handled, with a toast and
        // no viewer.
        if (progressData.getThumbUrl().startsWith("file://")) {
            String path = progressData.getPath();
            if (!new File(path).exists()) {
                ToastUIView.makeText(AppTransferDetailActivity.this, getString(R.string.file_is_corrupt), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        List<String> imageUrls = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        // The type is taken from the file name; an empty type or any type other than "image" falls
        // through to playback.
        String fileType = FileClassification.getInstance().getFileTypeFromUrl(progressData.getFileName());
        if (TextUtils.isEmpty(fileType)) {
            return false;
        }
        if ("image".equals(fileType)) {
            for (ProgressData localProgressData : apptransferAdapter.getData()) {
                String localFileType = FileClassification.getInstance().getFileTypeFromUrl(localProgressData.getFileName());
                if (localProgressData.getThumbUrl() == null || localFileType == null || !localFileType.equals("image")) {
                    continue;
                }
                if (!localProgressData.getThumbUrl().startsWith("file://")) {
                    imageUrls.add("http://" + wifiConnectionData.getIp() + localProgressData.getThumbUrl());
                } else {
                    imageUrls.add(localProgressData.getThumbUrl());
                }
                fileNames.add(localProgressData.getFileName());
            }

            // Finds the clicked image's index by building its URL the same way. For URLs [a, b, c]
            // and a click on b the viewer opens at 1; with no match it stays 0.
            int position = 0;
            for (String singleImageUrl : imageUrls) {
                String oldImageUrl = progressData.getThumbUrl();
                if (!oldImageUrl.startsWith("file://")) {
                    oldImageUrl = "http://" + wifiConnectionData.getIp() + oldImageUrl;
                }
                if (oldImageUrl.equals(singleImageUrl)) {
                    position = imageUrls.indexOf(singleImageUrl);
                }
            }

            // The viewer gets the list view, the icon view id and the adapter data in the same
            // order as imageUrls.
            new Diooto(AppTransferDetailActivity.this)
                    .urls(imageUrls.toArray(new String[0]))
                    .names(fileNames)
                    .type(DiootoConfig.PHOTO)
                    .immersive(false)
                    .position(position)
                    .photoViews(transferListView, R.id.file_icon, apptransferAdapter.getData())
                    .setIndicator(new TextIndexIndicator())
                    .setProgress(new DefaultCircleProgress())
                    .start();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In selection mode, back leaves selection mode instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (apptransferAdapter.isSelectMode()) {
                selectionMode(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Radar scanning runs only while this screen is in the foreground and is stopped in
        // onPause.
        RadarClientManager.getInstance().scanScheduled();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RadarClientManager.getInstance().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
