/*
 * Shows the transfer timeline for one connected device, whose name, id and platform code come from
 * the launching intent. Creation builds the presenter and the row list, binds the list to a
 * one-column RecyclerView adapter, loads past sessions from SQLite into title and transfer rows,
 * and then registers on EventBus. Progress events for this device update existing rows in place or
 * append new ones under time headers. A disconnect notice closes the screen, and keep-screen
 * events toggle the window flag. The overflow menu offers disconnect and clear-all, and the row
 * list is the one state shared by the adapter, the loader, the event handlers and clearing.
 */
package com.zenrivio.apptrans.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.TransportRecyleviewAdapter;
import com.zenrivio.apptrans.cmodel.apptransport.TransferSessionData;
import com.zenrivio.apptrans.config.MediaConfig;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.eventbus.KeepScreen;
import com.zenrivio.apptrans.model.file.SyncFile;
import com.zenrivio.apptrans.presenter.AppTransferPresenter;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.sqlite.model.TransferSessionBean;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.TimeUtil;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.customcontrol.DragImgeView;
import com.zenrivio.apptrans.view.viewinterface.ITransferView;
import com.zenrivio.apptrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.apptrans.widget.ClearDialog;
import com.zenrivio.apptrans.widget.DeleteAsyncDialog;
import com.zenrivio.apptrans.widget.SetDialogView;
import com.zenrivio.apptrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.apptrans.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientWebTransferActivity extends BaseActivity implements ITransferView<List<TransferSessionData>> {

    /**
     * Created on the first clear that deletes files and reused after that; the clear progress
     * callback does nothing while it is still null.
     */
    private DeleteAsyncDialog deleteDialog;
    /**
     * Time in milliseconds when handleProgress last inserted a time header; only inserting a
     * header updates it.
     */
    private long lastTransferTaskTicks = 0;
    /**
     * Index of the last row updated in place by a progress event; the scroll button scrolls here,
     * so it stays 0 until such an update happens.
     */
    private int lastUpdatePos = 0;

    private TextView title;
    private DragImgeView ibTransfer;
    private RecyclerView transportProgressRecyleview;
    private TransportRecyleviewAdapter transportRecyleviewAdapter;
    /**
     * Rows of the timeline, both title rows and transfer rows; the adapter is given this same
     * list, so every change must be followed by a notify call.
     */
    private List<ProgressData> progressDatas;
    private AppTransferPresenter presenter;
    private String deviceName;
    private String deviceId;
    private String platformCode;
    /**
     * Rebuilt each time the more button is pressed; the item click handler reads it to dismiss the
     * popup being shown.
     */
    private BubbleWithArrowPopup filterPopup = null;

    private ImageButton back;
    private ImageButton more;
    private ImageView scrollTransferingImgBtn;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        // initData must run first: initFindView hands progressDatas, the presenter and
        // platformCode to the adapter, and loadDataFromChache then fills that list and notifies
        // that adapter.
        initData();
        initFindView();
        loadDataFromChache();
        // Registered after the views exist, so the event handlers find the adapter and the list
        // already built.
        EventBus.getDefault().register(this);
    }

    /**
     * Any parsed notice that reports no connection closes the screen, whatever device it concerns;
     * messages that fail to parse are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectEventMessage myEventMessage) {
        String msg = myEventMessage.getJsonMessage();
        NotifyConnectData connectData = FastTransJson.fromToJson(msg, NotifyConnectData.class);
        if (connectData != null && !connectData.isConnect()) {
            finish();
        }
    }

    /**
     * Loaded rows are appended to the end of the list, after any rows that progress events have
     * already added, and the list jumps to the last row; a null or empty result changes nothing.
     */
    private void loadDataFromChache() {
        new RxJavaUtil<List<ProgressData>>().syncRun("", (String f) -> read(deviceId), (List<ProgressData> value) -> {
            if (value != null && value.size() > 0) {
                progressDatas.addAll(value);
                transportRecyleviewAdapter.notifyDataSetChanged();
                transportProgressRecyleview.scrollToPosition(progressDatas.size() - 1);
            }
        });
    }

    /**
     * Returns null when the session query returns null and an empty list when the device has no
     * sessions. Each session that has history becomes a title row with the session time, followed
     * by one row per history record; a session without history adds no rows.
     */
    public List<ProgressData> read(String deviceId) {
        List<TransferSessionBean> transferSession = SqliteClientManager.getInstance().query(new TransferSessionTb(), null, null, "deviceId", deviceId);
        if (transferSession != null) {
            List<ProgressData> progressDatas = new ArrayList<>();
            Random random = new Random();
            for (TransferSessionBean tranItem : transferSession) {
                List<TransferHistoryBean> transferHistory = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", tranItem.getGroupId());
                if (transferHistory != null && transferHistory.size() > 0) {
                    ProgressData item = new ProgressData();
                    item.setType(ProgressDataType.title);
                    item.setTime(TimeUtil.getWestFormatTime(tranItem.getTime()));
                    item.setGroupId(tranItem.getGroupId());
                    progressDatas.add(item);
                    // nextInt(20) gives 0 to 19, so the gap is 4 to 23 timed records.
                    int nextInt = random.nextInt(20) + 4; // 每隔随机条数插入一个时间标题
                    int index = 1;
                    for (TransferHistoryBean handelHis : transferHistory) {
                        // Only records with a time count toward the gap. With nextInt 4, index
                        // goes 2, 3, 4 over the first three timed records; the fourth makes it 5,
                        // so a title with that record's time goes in before it and counting
                        // restarts from 0, which means nextInt + 1 timed records are needed before
                        // the next title.
                        if (handelHis.getTime() != 0) {
                            index++;
                            if (index > nextInt) {
                                index = 0;
                                ProgressData timeItem = new ProgressData();
                                timeItem.setType(ProgressDataType.title);
                                timeItem.setTime(TimeUtil.getWestFormatTime(handelHis.getTime()));
                                timeItem.setGroupId(tranItem.getGroupId());
                                progressDatas.add(timeItem);
                                nextInt = random.nextInt(20) + 4;
                            }
                        }
                        ProgressData data = new ProgressData();
                        data.setDeviceId(deviceId);
                        data.setGroupId(tranItem.getGroupId());
                        // History rows are shown as finished transfers: the state is succeeded and
                        // the current size equals the full size.
                        data.setId(String.valueOf(handelHis.getId()));
                        data.setMemberId(handelHis.getMemberId());
                        data.setFileName(handelHis.getName());
                        data.setTaskEnum(TaskEnum.succeed);
                        data.setContentLength(handelHis.getSize());
                        data.setCurrentSize(handelHis.getSize());

                        if (!TextUtils.isEmpty(handelHis.getPath()) && handelHis.getPath().startsWith("contact://")) {
                            data.setCategory("contact");
                            data.setData(FastTransJson.fromToJson(handelHis.getPath().substring(10), Data.class));
                        }

                        data.setPath(handelHis.getPath());
                        // A send flag of 1 marks a sent row; every other value is shown as
                        // received.
                        data.setType(handelHis.getSend() == 1 ? ProgressDataType.send : ProgressDataType.receive);
                        progressDatas.add(data);
                    }
                }
            }
            return progressDatas;
        }
        return null;
    }

    private void initData() {
        Intent intent = getIntent();
        this.deviceName = intent.getStringExtra("deviceName");
        this.deviceId = intent.getStringExtra("deviceId");
        this.platformCode = intent.getStringExtra("platformCode");
        // The presenter is attached to this activity as its view and detached in onDestroy.
        presenter = new AppTransferPresenter(this);
        presenter.attachView(this);
        progressDatas = new ArrayList<>();
    }

    private void initFindView() {
        transportProgressRecyleview = findViewById(R.id.transfer_list);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        more = findViewById(R.id.more);
        ibTransfer = findViewById(R.id.transfer);
        // The drag bounds of the floating button are the screen size from MediaConfig.
        ibTransfer.setWH(MediaConfig.getInstance().getScreenWidth(), MediaConfig.getInstance().getScreenHeight());
        scrollTransferingImgBtn = findViewById(R.id.scroll_tranfering);

        setOnclickListener();
        // Creates the adapter, which the later list loading and the event handlers rely on.
        setRycyleviewLayout();
        controlShow();
    }


    /**
     * The floating button (it picks music to send) shows on a phone's timeline only, as a desktop
     * takes no sends; it starts with dragging off, and the first matching progress event turns
     * dragging on.
     */
    private void controlShow() {
        title.setText(deviceName);
        ibTransfer.setVisibility(HandleScanResult.isPhone(platformCode) ? View.VISIBLE : View.GONE);
        tips(true);
    }

    /**
     * The order of the two entries must match the switch: position 0 disconnects and position 1
     * clears.
     */
    private void moreMenu(View view) {
        List<MenuData> data = new ArrayList<>();
        data.add(new MenuData(getString(R.string.dialog_disconnect_normal_title), R.drawable.transfer_filter_disconnect, R.color.sort_un_selected_color, R.color.sort_selected_color));
        data.add(new MenuData(getString(R.string.clear_transfer_record), R.drawable.transfer_filter_delate, R.color.sort_un_selected_color, R.color.sort_selected_color));
        filterPopup = new BubbleWithArrowPopup(this, data, (parent, view1, position, id) -> {
            switch (position) {
                case 0:
                    disConnect();
                    break;
                case 1:
                    clearAll();
                    break;
            }
            filterPopup.notifyDataSetChanged();
            filterPopup.dismiss();
        });
        // The offsets of 10 and 30 dp are converted to pixels for the device density.
        filterPopup.showAsDropDown(view, DensityUtils.dp2px(10), DensityUtils.dp2px(30));
    }

    private void setOnclickListener() {
        back.setOnClickListener(view -> finish());
        more.setOnClickListener(view -> moreMenu(view));
        ibTransfer.setOnClickListener(view -> startActivity(new Intent(this, TransferAudioCategoryActivity.class)));
        scrollTransferingImgBtn.setOnClickListener(view -> {
            transportProgressRecyleview.smoothScrollToPosition(lastUpdatePos);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KeepScreen isOn) {
        // The keep-screen-on flag is changed only while the activity is not finishing.
        if (!isFinishing()) {
            if (isOn.isOn())
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Asks for confirmation, then clears the list. Files are deleted only for received rows and
     * only when the dialog asks for it. The history of every group in the list is deleted.
     * An empty list does nothing.
     */
    private void clearAll() {
        new ClearDialog<>(this, null, (data, deleteFile) -> {
            // The check runs when the dialog confirms, so an empty list neither shows the delete
            // dialog nor touches the database.
            if (progressDatas == null || progressDatas.size() == 0) return;
            if (deleteFile) {
                if (deleteDialog == null) {
                    deleteDialog = new DeleteAsyncDialog(this);
                    deleteDialog.setCanceledOnTouchOutside(false);
                }
                deleteDialog.show();
            }

            // Called from inside the RxJavaUtil work function, so dialog updates are posted to the
            // UI thread; the dialog closes once the count reaches the maximum.
            IConsumerSecond<Integer, Integer> ui = (curr, max) -> {
                if (deleteDialog == null) return;
                runOnUiThread(() -> {
                    deleteDialog.setText(curr, max);
                    if (curr.equals(max)) deleteDialog.dismiss();
                });

            };

            new RxJavaUtil<Boolean>().syncRun("", (String f) -> {
                if (deleteFile) {
                    SyncFile syncFile = new SyncFile();
                    int curr = 0;
                    // The total counts every row, but curr grows only for received rows. With 10
                    // rows of which 4 are received, progress goes from 1/10 to 4/10, and the final
                    // report below sends 10/10, which closes the dialog.
                    int totail = progressDatas.size();
                    for (ProgressData item : progressDatas) {
                        if (item.getType() != ProgressDataType.receive) continue;
                        try {
                            File file = new File(item.getPath());
                            if (file.exists()) {
                                file.delete();
                                syncFile.syncToDevice(item.getPath(), true); // 同步到其他客户端或者手机端
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        curr++;
                        if (ui != null) ui.accept(curr, totail);
                    }
                    if (ui != null) ui.accept(totail, totail);
                }
                // Runs one history delete per row, title rows included, keyed on the row's group
                // id, so a group's delete repeats once for each row of that group.
                for (ProgressData item : progressDatas) {
                    SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "groupId", item.getGroupId());
                }
                return true;
            }, (Boolean v) -> {
                // The list is cleared and the adapter redrawn only after the database work has
                // returned.
                progressDatas.clear();
                transportRecyleviewAdapter.notifyDataSetChanged();
            });

        }).setProgressDataType(ProgressDataType.receive).show();
    }

    private void disConnect() {
        // Without a live connection the menu entry does nothing. On confirm the presenter
        // disconnects and the screen closes, while cancel does nothing.
        if (!RemoteServerConfig.getInstance().isConnectState()) {
            return;
        }
        new SetDialogView(this).setDialog(this, new SetDialogView.CallBack() {
            @Override
            public void confirm(View view) {
                presenter.disConnect();
                finish();
            }

            @Override
            public void cancel(View view) {

            }
        }, getString(R.string.dialog_disconnect_normal_title), getString(R.string.dialog_disconnect_normal_content), getString(R.string.cancel), getString(R.string.dialog_disconnect_normal_diaconnect));
    }


    private void setRycyleviewLayout() {
        // A one-column grid lays the rows out as a single vertical list.
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        transportProgressRecyleview.setLayoutManager(manager);
        transportRecyleviewAdapter = new TransportRecyleviewAdapter(transportProgressRecyleview, presenter, this, progressDatas, platformCode);
        transportProgressRecyleview.setAdapter(transportRecyleviewAdapter);
        // Change animations are turned off so the frequent notifyItemChanged calls from progress
        // events redraw rows without a change animation; the cast expects the default
        // SimpleItemAnimator.
        RecyclerView.ItemAnimator itemAnimator = transportProgressRecyleview.getItemAnimator();
        ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);

    }

    /**
     * true turns dragging of the floating button off, and false turns it on.
     */
    private void tips(boolean activity) {
        if (activity) {
            ibTransfer.setDrag(false);
        } else {
            ibTransfer.setDrag(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProgressData progressData) {
        // Every event that passes the filter enables dragging, even one that only updates an
        // existing row.
        if (filterProgress(progressData)) return;
        tips(false);
        handleProgress(progressData);
    }

    /**
     * Returns true to drop the event when it is null, has no device id, or belongs to another
     * device.
     */
    private boolean filterProgress(ProgressData progressData) {
        if (progressData == null) return true;
        String temp = progressData.getDeviceId();
        if (TextUtils.isEmpty(temp)) return true;
        return !temp.equals(this.deviceId);
    }

    private void handleProgress(ProgressData progressData) {
        // Finding the row relies on ProgressData's equals.
        int index = progressDatas.indexOf(progressData);
        if (index != -1) {
            lastUpdatePos = index;
            // The row may be the history's copy of this task, which no event updates.
            progressDatas.set(index, progressData);
            // Ignored tasks lose their row. A succeeded task is fully rebound, while other tasks
            // are rebound with the updateProgress payload so the adapter can refresh just the
            // progress.
            if (progressData.isIgnore()) {
                progressDatas.remove(index);
                transportRecyleviewAdapter.notifyItemRemoved(index);
            } else {
                if (progressData.getTaskEnum() == TaskEnum.succeed) {
                    transportRecyleviewAdapter.notifyItemChanged(index);
                } else {
                    transportRecyleviewAdapter.notifyItemChanged(index, "updateProgress");
                }
            }
        } else {
            long currentMillis = System.currentTimeMillis();
            // A new task first gets a time header when the list is empty or more than 10000 ms
            // have passed since the last header. Events at 0, 5000 and 12000 ms add headers at 0
            // and 12000 only, so the second task shares the first header.
            if (currentMillis - lastTransferTaskTicks > 10000 || progressDatas.size() == 0) {
                lastTransferTaskTicks = currentMillis;
                ProgressData temp = new ProgressData();
                temp.setType(ProgressDataType.title);
                temp.setTime(TimeUtil.getWestFormatTime(currentMillis));
                temp.setGroupId(progressData.getGroupId());
                progressDatas.add(temp);
                transportRecyleviewAdapter.notifyItemInserted(progressDatas.size() - 1);
            }
            progressDatas.add(progressData);
            transportRecyleviewAdapter.notifyItemInserted(progressDatas.size() - 1);
            // Only new rows scroll the list; in-place updates leave the position alone.
            transportProgressRecyleview.smoothScrollToPosition(progressDatas.size() - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached and the field cleared, so nothing can use it after this point.
        presenter.dettachView();
        presenter = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void show(List<TransferSessionData> result) {
    }
}
