/*
 * Shows the audio files of one category, such as recordings, ringtones, songs, an album or a
 * singer, chosen by the "category" and "name" intent extras. ShareAudioMusicManager loads the
 * files and hands them to list(), which fills listViwData and idtoUlrMap, sorts the rows and
 * refreshes the adapter. In normal mode a tap plays the tapped row through AudioPlayProxy and
 * PlayAudioActivity. In select mode, taps fill selectedItems (list position to id), which the
 * bottom menu's delete, rename, share, fly-share and send actions read. The adapter, the sort
 * popup and the play proxy are all given the same listViwData instance, so each change to it is
 * followed by an adapter notify call.
 */
package com.zenrivio.apptrans.view.explore;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.AudioRecylerviewAdapter;
import com.zenrivio.apptrans.bean.AudioBean;
import com.zenrivio.apptrans.cmodel.audio.CAudioModel;
import com.zenrivio.apptrans.eventbus.DeleteAudio;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.apptrans.model.flyshare.FlyShareModel;
import com.zenrivio.apptrans.play.audio.AudioPlayProxy;
import com.zenrivio.apptrans.presenter.MediaPresenter;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FileSortUtil;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.SortKind;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.play.PlayAudioActivity;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.IMediaView;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.apptrans.viewmodel.expore.RenameFile;
import com.zenrivio.apptrans.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;
import com.zenrivio.apptrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.apptrans.widget.ToastUIView;
import com.zenrivio.apptrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.apptrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioActivity extends ExploreBaseActivity implements IMediaView<Collection<BucketResponseData>, List<AudioBean>> {
    private static final String TAG = AudioActivity.class.getName();
    private RecyclerView audioListView;
    private AudioRecylerviewAdapter audioRecylerviewAdapter;
    private TextView selectedCountTV;
    private BottomSelectedMenuGridView gridView;
    private Group groupNoSelect, groupSelect;
    private ImageButton ibReturn;
    private CheckConnectCode checkConnectCode;
    private ImageView ivArrow;
    /**
     * Normal or Select; decides whether a row tap toggles selection or plays, and whether
     * pull-to-refresh may reload.
     */
    private ManagerViewPageState currentManagerAudioPageState = ManagerViewPageState.Normal;
    private ImageButton tvChangeToSelectState;
    private SwipeRefreshLayout swipeRefreshLayout;
    private GridLayoutManager layoutManager;
    private TextView tvNoMusic;
    /**
     * Maps an item's id string to its file url; filled in list(), cleared in clearViewData() and
     * updated by setRenameItem(), so lookups by the ids kept in selectedItems give current paths.
     */
    private Map<String, String> idtoUlrMap;
    private TextView selectAll;
    private ImageButton sort;
    private BubbleWithArrowPopup sortView;
    /**
     * Sort key and order flag handed to FileSortUtil and the sort popup; initData() starts them at
     * name and true.
     */
    private SortKind mSortKind;
    private boolean mSortModel;
    protected MediaPresenter<AudioActivity> presenter;
    /**
     * Rows shown by the adapter; the same instance is passed to the adapter, the sort popup and
     * the play proxy.
     */
    private List<AudioViewData> listViwData;
    /**
     * Set once a delete run completes; onDestroy() posts DeleteAudio only when it is true.
     */
    private boolean deletedAudio;
    /**
     * True while a pull-to-refresh load is running, so a second refresh is refused until list()
     * resets it.
     */
    private boolean loading;
    private TextView tvCancelSelectState;
    private TextView title;
    private String category;
    private String name;

    /**
     * Records whether playback was running when updateViewAferDelete() stopped it, so playback can
     * restart on the remaining rows.
     */
    private boolean deletePlaying = false;
    /**
     * Keys are positions in listViwData and values are item ids, so the keys only hold while the
     * list is unchanged; cancel, delete and send all clear it.
     */
    private Map<Integer, String> selectedItems;
    /**
     * Running total of the sizes of the rows handed out by getTransList().
     */
    private long selectFileSize = 0;
    private AudioPlayProxy audioPlayProxy;
    /**
     * Index of the row whose url matched the current song in updateSong(); onResume() redraws only
     * this row.
     */
    private int songPosition;
    /**
     * Last song reported by a play event, or taken from the proxy when none had been reported.
     */
    private AudioViewData mSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audio_activity);
        // Order matters: initData() creates the list, presenter and category that initView()
        // reads, initView() builds the adapter that initSortView() needs, and loadData() notifies
        // that adapter.
        initData();
        initView();
        initSortView();
        loadData(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the player, only the last known song's row is redrawn with the
        // "partSongUpdate" payload; the size check guards against the list having shrunk in the
        // meantime.
        if (mSong != null) {
            if (listViwData != null && songPosition < listViwData.size()) {
                audioRecylerviewAdapter.notifyItemChanged(songPosition, "partSongUpdate");
            }
        }
    }

    /**
     * Delivered on the main thread, as the RecyclerView updates here require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayEventMessage message) {
        AudioViewData audioViewData = message.getAudioViewData();
        // A song taken out of the play queue has left listViwData too.
        if (message.isRemoved()) audioRecylerviewAdapter.notifyDataSetChanged();
        if (audioViewData != null) {
            mSong = audioViewData;
            updateSong();
        }
    }

    /**
     * Marks the row whose url equals the current song with that song's play state and sets every
     * other row to 0, notifying each row; e.g. with three rows and a match at index 1,
     * songPosition becomes 1 and rows 0 and 2 get state 0.
     */
    private void updateSong() {
        if (mSong == null) {
            mSong = audioPlayProxy.getCurrentSong();
        }
        if (listViwData == null || mSong == null) {
            return;
        }
        for (int i = 0; i < listViwData.size(); i++) {
            if (mSong.getUrl() != null && listViwData.get(i).getUrl() != null &&
                    mSong.getUrl().equals(listViwData.get(i).getUrl())) {
                songPosition = i;
                listViwData.get(i).setPlayState(mSong.getPlayState());
            } else {
                listViwData.get(i).setPlayState(0);
            }
            audioRecylerviewAdapter.notifyItemChanged(i, "partSongUpdate");
        }
    }

    private void initView() {
        audioListView = findViewById(R.id.audio_list_id);
        swipeRefreshLayout = findViewById(R.id.refresh);
        tvNoMusic = findViewById(R.id.no_data);
        tvChangeToSelectState = findViewById(R.id.select);
        ibReturn = findViewById(R.id.back);

        groupNoSelect = findViewById(R.id.group_top_noselect);
        selectedCountTV = findViewById(R.id.selected_count);
        // The selected-count label starts at "0" before any selection exists.
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        groupSelect = findViewById(R.id.group_top_select);
        sort = findViewById(R.id.sort);

        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(false);
        checkConnectCode = new CheckConnectCode(this);

        title = findViewById(R.id.title);
        // The title defaults to the "name" extra; the switch swaps in a fixed string for the
        // recording, ring and song categories, while album, singer and any other category keep the
        // name.
        title.setText(name);
        switch (category) {
            case "sound_recording":
                title.setText(R.string.music_recording);
                break;
            case "ring":
                title.setText(R.string.music_ring);
                break;
            case "song":
                title.setText(R.string.music_song);
                break;
            case "audio_album":
                title.setText(name);
                break;
            case "singer":
                title.setText(name);
                break;
        }
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.GONE);

        setRecyleviewLayoutManager();
        setListener();
    }

    /**
     * Enters select mode: the adapter shows selection marks, the top bar switches groups, and the
     * sort and select buttons are hidden until cancelSelect() restores them.
     */
    private void changeToSelectUi() {
        currentManagerAudioPageState = ManagerViewPageState.Select;
        audioRecylerviewAdapter.changeToSelect(true);
        groupNoSelect.setVisibility(View.GONE);
        groupSelect.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
        sort.setVisibility(View.INVISIBLE);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
    }

    /**
     * Leaves select mode: the selection is cleared through setNoSelect() and the bottom menu is
     * hidden along with the select-state bar.
     */
    private void cancelSelect() {
        currentManagerAudioPageState = ManagerViewPageState.Normal;
        audioRecylerviewAdapter.changeToSelect(false);
        setNoSelect();
        groupNoSelect.setVisibility(View.VISIBLE);
        groupSelect.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        sort.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
    }

    private void setNoSelect() {
        selectedItems.clear();
        // The select-all button's tag holds the Boolean select-all state that its label is derived
        // from; resetting it to false makes the label offer "select all" again.
        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        for (AudioViewData audioViewData : listViwData) {
            audioViewData.setSelect(false);
        }
    }

    private void initData() {
        presenter = new MediaPresenter<>(this);
        presenter.attachView(this);
        presenter.setModel(new CAudioModel());
        selectedItems = new HashMap<>();
        idtoUlrMap = new HashMap<>();
        listViwData = new ArrayList<>();
        audioPlayProxy = new AudioPlayProxy();
        // The proxy is given listViwData at creation; noSelectedPatternItemClick() hands it the
        // list again before each play.
        audioPlayProxy.setCurrentPlayList(listViwData);
        mSortKind = SortKind.name;
        mSortModel = true;
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        name = intent.getStringExtra("name");
    }

    private void loadData(boolean isRefresh) {
        super.showLoadingDialog();
        // The list is emptied first so the loader's results are appended to an empty list;
        // non-null results go through list(), which also ends the dialog and the refresh spinner.
        clearViewData();
        ShareAudioMusicManager.getInstance().detailAudioList(isRefresh, category, name, list -> {
            if (list != null) {
                this.list(list);
            }
        });
    }

    /**
     * With no rows it leaves select mode, shows the empty text and hides the select and sort
     * buttons; with rows it restores those buttons only outside select mode, since the select UI
     * keeps them hidden.
     */
    private void showNoMusic() {
        if (listViwData == null || listViwData.size() == 0) {
            cancelSelect();
            tvNoMusic.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            sort.setVisibility(View.INVISIBLE);
        } else {
            tvNoMusic.setVisibility(View.INVISIBLE);
            if (currentManagerAudioPageState != ManagerViewPageState.Select) {
                tvChangeToSelectState.setVisibility(View.VISIBLE);
                sort.setVisibility(View.VISIBLE);
            }
        }
    }

    private void clearViewData() {
        listViwData.clear();
        idtoUlrMap.clear();
        // Notifying right after clearing keeps the adapter from binding positions that no longer
        // exist.
        audioRecylerviewAdapter.notifyDataSetChanged();
    }

    private void setRecyleviewLayoutManager() {
        // A grid with one column lays rows out as a list; the manager is kept so changeCount() can
        // check the last visible row.
        layoutManager = new GridLayoutManager(this, 1);
        audioListView.setLayoutManager(layoutManager);
        audioRecylerviewAdapter = new AudioRecylerviewAdapter(this, listViwData, this.presenter, this::onSelectEvent);
        audioListView.setAdapter(audioRecylerviewAdapter);
        ((SimpleItemAnimator) audioListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Adapter callback that toggles the row at the event's position, then switches the screen into
     * select mode.
     */
    private Boolean onSelectEvent(SelectViewEvent selectViewEvent) {
        selectedPatternItemClick(selectViewEvent.position);
        changeToSelectUi();
        return true;
    }

    private void setListener() {
        gridView.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                deleteAudio();
            }

            @Override
            public void rename() {
                // Takes the first entry of selectedItems; rename is enabled only when exactly one
                // row is selected, see changeCount(). The id is turned into a url through
                // idtoUlrMap, and getData() finds the row by that url.
                AudioViewData audioViewData = null;
                for (Integer key : selectedItems.keySet()) {
                    audioViewData = getData(idtoUlrMap.get(selectedItems.get(key)));
                    break;
                }
                // Files whose path starts with "/data/" are refused with the ringtone toast
                // instead of being renamed.
                if (audioViewData.getUrl().startsWith("/data/")) {
                    ToastUIView.makeText(AudioActivity.this, R.string.is_ringtone, Toast.LENGTH_SHORT).show();
                    return;
                }
                new RenameFile<AudioViewData>(AudioActivity.this.gridView, selectedItems.size(), audioViewData, (t, newName, newPath, oldPath) -> {
                    // Acts only when the path actually changed: the row gets the new name and url,
                    // setRenameItem() refreshes the row and the id map, both paths are synced
                    // through FileUtil, and select mode ends.
                    if (!oldPath.equals(newPath)) {
                        AudioViewData audio = getData(oldPath);
                        audio.setName(newName);
                        audio.setUrl(newPath);
                        setRenameItem(audio);
                        FileUtil.sync(oldPath);
                        FileUtil.sync(newPath);
                        cancelSelect();
                    }
                }).start();
            }


            @Override
            public void cancel() {
                cancelSelect();
            }

            @Override
            public void playTV() {
                // Only the first selected row is used: its flag is cleared, its row redrawn and
                // its key removed; with no selection the key stays -1, the removal does nothing
                // and the method returns.
                Integer key = -1;
                AudioViewData audioViewData = null;
                for (Integer key1 : selectedItems.keySet()) {
                    key = key1;
                    audioViewData = getData(idtoUlrMap.get(selectedItems.get(key1)));
                    audioViewData.setSelect(false);
                    audioRecylerviewAdapter.notifyItemChanged(key, "partSongUpdate");
                    break;
                }
                selectedItems.remove(key);
                if (audioViewData == null) {
                    return;
                }
                FileMetaData fileMetaData = new FileMetaData();
                fileMetaData.setFileName(audioViewData.getName());
                fileMetaData.setFileId(audioViewData.getId());
                fileMetaData.setUrl(audioViewData.getUrl());
            }

            @Override
            public void createFlyShare() {
                flyShare();
            }

            @Override
            public void share() {
                ArrayList<Uri> list = new ArrayList<>();
                // Keys are used as positions in listViwData; getTransList() then clears the
                // selection flags and the map before the base class shares the uris.
                for (Integer key : selectedItems.keySet()) {
                    AudioViewData audioViewData = listViwData.get(key);
                    list.add(getPathUri(audioViewData.getUrl()));
                }
                getTransList();
                AudioActivity.super.baseShare(list);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A reload is refused while one is running or in select mode, because reloading would
            // invalidate the positions in selectedItems; in that case the spinner is stopped by
            // hand.
            if (!loading && ManagerViewPageState.Select != currentManagerAudioPageState) {
                resetLoading(true);
                loadData(true);
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        audioListView.addOnItemTouchListener(new RecyclerItemClickListener(this, audioListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Negative positions are ignored; in select mode a tap toggles the row, otherwise
                // it plays it.
                if (position < 0) {
                    return;
                }
                if (currentManagerAudioPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                } else {
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        tvCancelSelectState.setOnClickListener(view -> cancelSelect());
        selectAll.setOnClickListener(view -> {
            // The tag is null before the first use, so it is set to false before selectAll() casts
            // it to boolean.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll();
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            if ((boolean) selectAll.getTag()) {
            }
        });

        ibReturn.setOnClickListener(view -> {
            finish();
        });

        tvChangeToSelectState.setOnClickListener(view -> {
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
            changeToSelectUi();
        });
        // Shows the sort popup under the sort button at offsets given in dp and converted to
        // pixels.
        sort.setOnClickListener(view -> sortView.showAsDropDown(sort, DensityUtils.dp2px(22),
                DensityUtils.dp2px(118)));
    }

    private void deleteAudio() {
        // For each key it is given, DeleteAsync calls delete(key). The row is removed by its id
        // rather than its position, so earlier removals that shift positions do not pick the wrong
        // row.
        new DeleteAsync(this, selectedItems) {
            @Override
            public void delete(int key) {
                String id = AudioActivity.this.selectedItems.get(key);
                AudioViewData data = removeViewData(id);
                if (data == null) {
                    return;
                }
                DeleteRequestModel requestModel = new DeleteRequestModel();
                requestModel.setId(data.getId());
                requestModel.setUrl(data.getUrl());
                // The presenter receives both id and url of the removed row to delete the file
                // itself.
                AudioActivity.this.presenter.delete(requestModel);
            }

            @Override
            public void complete() {
                // After the run, the view is reset and reloaded, the count and menu are refreshed,
                // and deletedAudio is raised for onDestroy().
                updateViewAferDelete();
                changeCount();
                deletedAudio = true;
            }

            @Override
            public void deleteConfirm() {
            }
        }.ensureDelete();
    }

    /**
     * Replaces the row whose id equals the renamed item's id and redraws it, then points that id's
     * entry in idtoUlrMap at the new url so later lookups by id reach the renamed file.
     */
    private void setRenameItem(AudioViewData audio) {
        for (int i = 0; i < listViwData.size(); i++) {
            if ((audio.getId() != null || listViwData.get(i).getId() != null) && listViwData.get(i).getId().equals(audio.getId())) {
                listViwData.set(i, audio);
                audioRecylerviewAdapter.notifyItemChanged(i);
                break;
            }
        }
        for (String key : idtoUlrMap.keySet()) {
            if (audio.getId() != null && audio.getId().equals(key)) {
                idtoUlrMap.put(key, audio.getUrl());
                break;
            }
        }
    }

    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * The tag decides the direction: when false every row is flagged and put in selectedItems by
     * position; when true the selection is only cleared. changeCount() then sets the tag; e.g.
     * four rows starting from false give four entries, the tag becomes true and the label shows
     * "deselect all".
     */
    private void selectAll() {
        if (listViwData == null) {
            return;
        }
        selectedItems.clear();
        boolean selectAll = !(boolean) this.selectAll.getTag();

        for (int i = 0; i < listViwData.size(); i++) {
            AudioViewData data = listViwData.get(i);
            data.setSelect(selectAll);
            if (selectAll) {
                selectedItems.put(i, data.getId());
            }
        }
        audioRecylerviewAdapter.notifyItemRangeChanged(0, listViwData.size());
        changeCount();
    }

    /**
     * Out-of-range positions and rows whose file no longer exists stop here, the latter with a
     * toast, so the player is never opened on a missing file.
     */
    private void noSelectedPatternItemClick(int position) {
        if (position < 0 || position > listViwData.size() - 1) {
            return;
        }
        AudioViewData data = listViwData.get(position);
        if (data == null) {
            return;
        }
        if (!new File(data.getUrl()).exists()) {
            ToastUIView.makeText(this, getResources().getString(R.string.file_not_exit), Toast.LENGTH_SHORT).show();
            return;
        }
        //播放音乐
        audioPlayProxy.setCurrentPlayList(listViwData);
        Intent intent = new Intent();
        // The player screen gets the tapped index as the "position" extra and plays from the list
        // just handed to the proxy.
        intent.putExtra("position", position);
        intent.setClass(this, PlayAudioActivity.class);
        startActivity(intent);
    }

    /**
     * Toggles one row: a selected row leaves selectedItems, an unselected one is added under its
     * position with its id.
     */
    private void selectedPatternItemClick(int position) {
        AudioViewData data = listViwData.get(position);
        boolean isSelect = data.isSelect();
        if (isSelect) {
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, data.getId());
        }
        data.setSelect(!isSelect);
        audioRecylerviewAdapter.notifyItemChanged(position);
        changeCount();
    }

    private void changeCount() {
        // The bottom menu shows only when at least one row is selected; if the last row is visible
        // at that moment, the list is scrolled to its end.
        if (selectedItems.size() == 0 || listViwData.size() <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
        // Rename needs exactly one selected row.
        gridView.setRenameEnable(selectedItems.size() == 1);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        // The tag becomes true only when every row is selected and the list is not empty; e.g.
        // three of three selected shows "deselect all", two of three shows "select all".
        if (listViwData != null && selectedItems.size() == listViwData.size() && listViwData.size() > 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Despite the parameter name, the value is compared with each row's url; returns the first row
     * with an equal url, or null for an empty value or no match.
     */
    private AudioViewData getData(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        AudioViewData data = null;
        for (int i = 0; i < listViwData.size(); i++) {
            if (id.equals(listViwData.get(i).getUrl())) {
                data = listViwData.get(i);
                break;
            }
        }
        return data;
    }

    @Override
    public void albumList(Collection<BucketResponseData> response) {

    }


    /**
     * Zero-size beans are skipped. The id is stored as a string in both the map key and the row,
     * so ids in selectedItems match idtoUlrMap keys.
     */
    @Override
    public void list(List<AudioBean> response) {
        if (response != null) {
            for (AudioBean audioBean : response) {
                if (audioBean.getSize() == 0) {
                    continue;
                }
                idtoUlrMap.put("" + audioBean.getId(), audioBean.getUrl());
                AudioViewData viewData = getAudioViewData(audioBean);
                listViwData.add(viewData);
            }
            if (audioListView.getChildCount() > 0) {
            }
            // Once copied into view rows, the beans are cleared from the response list.
            response.clear();
            FileSortUtil<AudioViewData> viewDataFileSortUtil = new FileSortUtil<>();
            // Rows are sorted with the current key and order, the popup gets the new list and the
            // whole adapter is refreshed.
            viewDataFileSortUtil.sort(mSortKind, listViwData, mSortModel);
            sortView.updateData(listViwData);
            audioRecylerviewAdapter.notifyDataSetChanged();
        }
        // Runs even for a null response, so the refresh spinner, empty state and loading dialog
        // are always settled.
        resetLoading(false);
        showNoMusic();
        super.stopLoadingDialog();
    }

    /**
     * Selects, by position, every row whose id appears in modifyList, then starts the normal
     * delete flow on that selection.
     */
    private void deleteSameAudio(List<AudioViewData> modifyList) {
        for (int i = 0; i < listViwData.size(); i++) {
            for (int j = 0; j < modifyList.size(); j++) {
                if (listViwData.get(i).getId().equals(modifyList.get(j).getId())) {
                    selectedItems.put(i, listViwData.get(i).getId());
                }
            }
        }
        deleteAudio();
    }

    /**
     * Copies the bean's display fields into a new row and turns the numeric id into a string;
     * selection and play state keep their defaults.
     */
    private AudioViewData getAudioViewData(AudioBean audioBean) {
        AudioViewData viewData = new AudioViewData();
        viewData.setName(audioBean.getName());
        viewData.setThumbnailUrl(audioBean.getThumbnailUrl());
        viewData.setSize(audioBean.getSize());
        viewData.setCreateTime(audioBean.getCreateTime());
        viewData.setUrl(audioBean.getUrl());
        viewData.setId("" + audioBean.getId());
        viewData.setArtist(audioBean.getArtist());
        viewData.setDuration(audioBean.getDuration());
        return viewData;
    }

    @Override
    public void transfer() {

    }

    @Override
    public void delete() {

    }

    /**
     * An empty list closes the screen.
     */
    private void updateViewAferDelete() {
        if (listViwData.isEmpty()) {
            finish();
        }
        // Playback is stopped unless the song currently playing is still in the list
        boolean isCurrentSongKept = false;
        // The current song counts as kept only when the proxy is playing and its url is still in
        // the list; in every other case stop() and removeTaskBar() run, and deletePlaying records
        // whether it had been playing.
        if (listViwData != null && listViwData.size() > 0 && audioPlayProxy.isPlaying()) {
            AudioViewData currentSong = audioPlayProxy.getCurrentSong();
            if (currentSong != null) {
                for (AudioViewData audio : listViwData) {
                    if (audio != null && audio.getUrl().equals(currentSong.getUrl())) {
                        isCurrentSongKept = true;
                        break;
                    }
                }
            }
        }
        boolean isDeleteAudioPlaying = !isCurrentSongKept;
        if (isDeleteAudioPlaying) {
            deletePlaying = audioPlayProxy.isPlaying();
            audioPlayProxy.stop();
            audioPlayProxy.removeTaskBar();
        }
        selectedItems.clear();
        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        audioRecylerviewAdapter.notifyDataSetChanged();
        // If playback had been running and rows remain, the proxy gets the new list and plays from
        // index 0; e.g. playing B in [A, B, C] and deleting B restarts at A.
        if (deletePlaying && listViwData.size() > 0) {
            audioPlayProxy.setCurrentPlayList(listViwData);
            deletePlaying = false;
            audioPlayProxy.skipPlay(0);
        }
        // Reloads from the source with the refresh flag, which first clears the list.
        loadData(true);
    }

    /**
     * Removes and returns the first row with this id, or null for an empty id or no match.
     */
    private AudioViewData removeViewData(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        AudioViewData data = null;
        for (int i = 0; i < listViwData.size(); i++) {
            if (id.equals(listViwData.get(i).getId())) {
                data = listViwData.remove(i);
                break;
            }
        }
        return data;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in select mode only leaves select mode and consumes the key; otherwise normal
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentManagerAudioPageState == ManagerViewPageState.Select) {
            cancelSelect();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Nothing is sent when nothing is selected; otherwise the selected paths go to the base
     * class's send with the "audio" type.
     */
    protected void sendFiles() {
        List<String> list = getTransList();
        if (list == null) {
            return;
        }
        super.send(list, "audio");
    }

    private List<String> getTransList() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // For each selected position: its url is taken from idtoUlrMap by id, its flag is cleared,
        // its size added to selectFileSize and its row redrawn. The paths come in HashMap key
        // order, not list order.
        for (Integer key : selectedItems.keySet()) {
            String id = selectedItems.get(key);
            list.add(idtoUlrMap.get(id));
            listViwData.get(key).setSelect(false);
            selectFileSize += listViwData.get(key).getSize();
            audioRecylerviewAdapter.notifyItemChanged(key);
        }
        // Clearing the selection here and refreshing the count hides the bottom menu after a send
        // or share.
        selectedItems.clear();
        changeCount();
        return list;
    }

    private void initSortView() {
        // The popup gets the same list and adapter as the screen, starting from the current sort
        // key and order.
        sortView = new BubbleWithArrowPopup(this, mSortModel, mSortKind, listViwData, audioRecylerviewAdapter, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached and dropped so it no longer refers to this screen.
        presenter.dettachView();
        presenter = null;
        // Other screens get DeleteAudio only if a delete actually finished here.
        if (deletedAudio) {
            EventBusSendMsg.post(new DeleteAudio());
        }
    }

    @Override
    protected void flyShare() {
        // Stops when nothing is selected or when the base class's flyShareLimit() rejects the
        // count.
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        if (flyShareLimit(selectedItems.size())) {
            return;
        }
        List<FileMetaData> list = new ArrayList<>();
        for (Integer key : selectedItems.keySet()) {
            AudioViewData audioViewData = listViwData.get(key);
            FileMetaData fileMetaData = new FileMetaData();
            fileMetaData.setFileName(audioViewData.getName());
            fileMetaData.setThumbnailUrl(audioViewData.getThumbnailUrl());
            fileMetaData.setSize(audioViewData.getSize());
            fileMetaData.setCreateTime(audioViewData.getCreateTime());
            // The download url is the url-encoded file path with "?category=download" appended.
            fileMetaData.setDownloadUrl(UrlUtil.urlEncode(audioViewData.getUrl()) + "?category=download");
            list.add(fileMetaData);
        }
        FlyShareModel flyShareModel = new FlyShareModel();
        // The file list is saved under a fresh unique id, and the same id and list open the
        // fly-share screen.
        String id = GenerateUniqueId.getGuid();
        flyShareModel.saveFlyShare(id, list);
        flyShareModel.skipToFlyShareActivity(this, id, list);
    }

}
