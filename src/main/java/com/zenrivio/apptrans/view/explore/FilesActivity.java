/*
 * Shows a browsable listing of device storage, or of a second storage path, in which the user can
 * open folders, step back, and select rows to delete, rename, move, share or send. loadData clears
 * the rows, stamps a new session id, sets loading and asks the presenter for a listing. The
 * presenter answers through list(), which turns protocol metadata into view rows, sorts them and
 * refreshes the empty state and the sort popup. Navigation state lives in currentParentId,
 * pageStack and pathItemList, which mirrors the breadcrumb TextView; these must change together.
 * Selection lives in selectedItems, shared with the adapter, and changePageState switches the
 * header between Normal, Folder and Select modes.
 */
package com.zenrivio.apptrans.view.explore;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.ManagerFileAdapter;
import com.zenrivio.apptrans.cmodel.common.ICFileModel;
import com.zenrivio.apptrans.cmodel.file.CFileModel;
import com.zenrivio.apptrans.eventbus.MoveFileMessage;
import com.zenrivio.apptrans.filter.CharFilter;
import com.zenrivio.apptrans.model.device.DeviceStorage;
import com.zenrivio.apptrans.model.device.SdcardData;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.presenter.FilePresenter;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FileSortUtil;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.SortKind;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.IFileView;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.ShareFileViewDataManager;
import com.zenrivio.apptrans.viewmodel.expore.CreateFolder;
import com.zenrivio.apptrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.apptrans.viewmodel.expore.MoveFile;
import com.zenrivio.apptrans.viewmodel.expore.RenameFile;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.apptrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.apptrans.widget.FileInputNameDialog;
import com.zenrivio.apptrans.widget.ToastUIView;
import com.zenrivio.apptrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.apptrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.apptrans.widget.bubblepop.MenuData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.moyokoo.diooto.Diooto;
import net.moyokoo.diooto.config.DiootoConfig;
import net.moyokoo.diooto.interfaces.DefaultCircleProgress;
import net.moyokoo.diooto.interfaces.TextIndexIndicator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the presenter's view, so listing results arrive through list(); the delete() and
 * transfer() callbacks have empty bodies.
 */
public class FilesActivity extends ExploreBaseActivity implements IFileView<Collection<FileMetaData>, List<FileMetaData>> {
    private static final String TAG = FilesActivity.class.getCanonicalName();
    private RecyclerView fileListView;
    private GridLayoutManager layoutManager;
    protected FilePresenter presenter;
    private List<FileMetaViewData> fileMetaDataViewDataList;
    private ManagerFileAdapter managerFileAdapter;

    /**
     * Null means the top of the listing; the move and create-folder actions map null to "/" or to
     * the external storage directory.
     */
    private String currentParentId;
    /**
     * Maps a row position in fileMetaDataViewDataList to that row's file id; the adapter and
     * DeleteAsync receive this same map instance.
     */
    private Map<Integer, String> selectedItems;
    /**
     * Rebuilt by openPicture when an image is opened, and reset to null for every row that list()
     * receives.
     */
    private List<String> photoList;

    private TextView selectedCountTV;
    private TextView selectAll;
    private TextView selectCancel;
    private Group selectTopGroup;


    /**
     * Regenerated for every list request, in both the full reload and the next-page request.
     */
    private String currentSessionId;
    /**
     * Blocks paging and pull-to-refresh while a request is pending; set true before presenter.list
     * and cleared by resetLoading(false) in list().
     */
    private boolean loading;

    private Context mContext;
    /**
     * Each push is the parent id of a folder being entered, so a pop yields the id to reload when
     * going up; its size matches the breadcrumb segments after the root.
     */
    private Stack<String> pageStack;
    private ManagerFilePageState currentManagerFilePageState;
    private BubbleWithArrowPopup sortView;

    private Group noselectTopGroup;

    private ImageView noselectBack;
    private TextView noselectTitle;
    private ImageButton addButton;
    private TextView noData;
    private ImageButton noselectSort;
    private BottomSelectedMenuGridView gridView;
    private CheckConnectCode checkConnectCode;
    private ICFileModel fileModel;
    private long selectFileSize = 0;
    private IFunction<SelectViewEvent, Boolean> selectEventListener;
    private List<String> parentIdList;

    /**
     * Holds one PathItem per breadcrumb segment, in display order, with the root entry first.
     */
    private LinkedList<PathItem> pathItemList;
    /**
     * Its length, 3, is the "3" subtracted from the breadcrumb text whenever a segment is trimmed.
     */
    private static final String DIV_STR = " ▸ ";
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    private HorizontalScrollView hsView;
    private TextView mTextView;
    private Guideline bottomGuideline;
    private Guideline guide;
    private View viewTitleBg;
    private PopSwitch popSwitch;
    private ImageView ivArrow;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BubbleWithArrowPopup addView;

    private BubbleWithArrowPopup sdcardView;
    DeviceStorage deviceStorage;
    private ImageView storageModel;
    /**
     * While true, the add button is hidden and delete, move and folder creation return early.
     */
    private boolean isSdcardModel = false;
    private LinearLayout checkModel;
    private View middleLine;
    private ObjectAnimator rotateAnimation;
    private ImageView changeModel;
    /**
     * -1 means no scrolling; any other value makes list() scroll to that position as rows arrive.
     */
    private int recordPosition = -1;

    /**
     * The sort settings passed to FileSortUtil after each listing and to the sort popup built by
     * initSortView.
     */
    private SortKind mSortKind;
    private boolean mSortModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData creates the presenter, the list, the selection map and the
        // stacks that initPopup and initView use, and initView creates the adapter that loadData
        // clears.
        this.setContentView(R.layout.explore_files_activity);
        initData();
        initPopup();
        initView();
        loadData(null);
    }

    /**
     * Builds two popups: the add menu, whose only entry creates a folder, and the storage
     * switcher, which flips between internal storage and the second storage path.
     */
    private void initPopup() {
        List<MenuData> menuDataList = new ArrayList<>();
        menuDataList.add(new MenuData(getString(R.string.new_folder), R.mipmap.selectbox_newfolder));

        addView = new BubbleWithArrowPopup(this, menuDataList, (adapterView, view, position, l) -> {
            // Position 0 is the only entry, "new folder"; the popup closes whichever row is
            // tapped.
            if (position == 0) {
                createFolderDialog();
            }
            addView.dismiss();
        });

        sdcardView = new BubbleWithArrowPopup(this, () -> {

            // Both branches drop the selection and return to Normal mode before anything reloads,
            // so stale positions in selectedItems never meet the new listing.
            isSdcardModel = !isSdcardModel;
            if (!isSdcardModel) {
                addButton.setVisibility(View.VISIBLE);
                storageModel.setBackgroundResource(R.mipmap.storage_blue);
                selectedItems.clear();
                changePageState(ManagerFilePageState.Normal);
                changeCount();
                // Resets the breadcrumb and back stack to the root, then lists the top level (null
                // parent).
                pathItemList.clear();
                pageStack.clear();
                initRoot("[/]");
                loadData(null);

            } else {
                addButton.setVisibility(View.GONE);
                storageModel.setBackgroundResource(R.mipmap.sd_card_blue);
                List<SdcardData> paths = deviceStorage.getExtSDCardPaths();
                selectedItems.clear();
                changePageState(ManagerFilePageState.Normal);
                changeCount();
                // Uses the second reported storage path; with fewer than two paths the mode flag
                // and icon still change, but the listing is not reloaded.
                if (paths != null && paths.size() > 1) {
                    SdcardData sdcardData = paths.get(1);
                    pathItemList.clear();
                    pageStack.clear();
                    initRoot("[/]");
                    loadData(sdcardData.getPath());
                }

            }

            // Rotates the switcher arrow back down after a choice, matching start2TopAnimate when
            // the popup opened.
            start2BottomAnimate();

        });
        // Dismissing without a choice also rotates the arrow back.
        sdcardView.setOnDismissListener(this::start2BottomAnimate);
    }

    private void initData() {
        // The same CFileModel instance goes to the presenter and to ShareFileViewDataManager, so
        // both work on one model.
        presenter = new FilePresenter<>(this);
        presenter.attachView(this);
        mContext = this;
        fileModel = new CFileModel();
        presenter.setModel(fileModel);
        ShareFileViewDataManager.getInstance().setFileModel(fileModel);
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        selectedItems = new HashMap<>();
        // The adapter reports selection changes and long-press entry into select mode through this
        // listener.
        selectEventListener = this::nofityFromManagerFileAdpter;

        pathItemList = new LinkedList<>();
        deviceStorage = new DeviceStorage();
        // Listings start sorted by name, with the sort flag set to true.
        mSortKind = SortKind.name;
        mSortModel = true;

    }

    private void initView() {
        noselectBack = findViewById(R.id.back);
        noselectTitle = findViewById(R.id.title);
        noselectTitle.setText(R.string.manager_category_files);
        addButton = findViewById(R.id.add_button);
        noselectSort = findViewById(R.id.sort);
        noselectSort.setImageResource(R.mipmap.topright_icon_more);
        noselectTopGroup = findViewById(R.id.group_top_noselect);
        selectAll = findViewById(R.id.select_all);
        selectedCountTV = findViewById(R.id.selected_count);
        selectCancel = findViewById(R.id.cancel_select);
        selectTopGroup = findViewById(R.id.group_top_select);

        storageModel = findViewById(R.id.storage_model);
        changeModel = findViewById(R.id.change_model);
        middleLine = findViewById(R.id.middle_line);
        hsView = findViewById(R.id.path_hs);
        mTextView = findViewById(R.id.path_tv);
        checkModel = findViewById(R.id.check_model);
        // The internal-storage icon is the initial state, matching isSdcardModel = false.
        storageModel.setBackground(getResources().getDrawable(R.mipmap.storage_blue));
        swipeRefreshLayout = findViewById(R.id.refresh);


        fileListView = findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        gridView = findViewById(R.id.include_bottomgroup_selected);
        gridView.setMoveFileEnable(true);
        checkConnectCode = new CheckConnectCode(this);

        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // A guideline percent of 1 pushes the bottom selection menu area off screen until
        // something is selected.
        bottomGuideline.setGuidelinePercent(1);
        guide = findViewById(R.id.guide_top_group);


        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        // The storage switcher controls are shown only when existSDCard reports a second storage.
        if (!existSDCard()) {
            storageModel.setVisibility(View.GONE);
            changeModel.setVisibility(View.GONE);
            checkModel.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        } else {
            storageModel.setVisibility(View.VISIBLE);
            changeModel.setVisibility(View.VISIBLE);
            checkModel.setVisibility(View.VISIBLE);
            middleLine.setVisibility(View.VISIBLE);

        }

        // The root breadcrumb must exist before any folder segment is appended; its label is
        // "[/]".
        initRoot("[/]");
        setListener();
    }

    private void setListener() {
        // Callbacks from the bottom menu shown while rows are selected.
        gridView.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                if (isSdcardModel) {
                    ToastUIView.makeText(FilesActivity.this, R.string.sdcard_not_delete, Toast.LENGTH_SHORT).show();
                    return;
                }

                // DeleteAsync drives confirmation, calls delete(position) for each selected
                // position, then calls complete().
                DeleteAsync exploreDeleteAsync = new DeleteAsync(FilesActivity.this, selectedItems) {

                    @Override
                    public void deleteConfirm() {

                    }

                    @Override
                    public void delete(int deletePosition) {
                        // Resolves the file id by position, takes the row out of the list and
                        // sends a delete request for it; ids no longer in the list are skipped.
                        String pathId = selectedItems.get(deletePosition);
                        FileMetaViewData fileMetaViewData = removeViewData(pathId);
                        if (fileMetaViewData == null) return;
                        DeleteRequestModel model = new DeleteRequestModel();
                        model.setId(fileMetaViewData.getFileId());
                        presenter.delete(model);
                    }

                    @Override
                    public void complete() {
                        // Clears the selection and reloads the current folder, so the list
                        // reflects what was actually removed.
                        updateViewAferDelete();
                        checkItemsCount();
                    }
                };
                exploreDeleteAsync.ensureDelete();
            }

            @Override
            public void rename() {
                // Rename applies to a single selection; the loop below picks the only selected
                // row.
                if (selectedItems.size() > 1) {
                    return;
                }
                FileMetaViewData renameFileViewData = null;
                for (Integer itemPosition : selectedItems.keySet()) {
                    renameFileViewData = getData(selectedItems.get(itemPosition));
                }
                RenameFile<FileMetaViewData> exploreRenameFile = new RenameFile<>
                        (gridView, selectedItems.size(), renameFileViewData, (data, name, result, pathId) -> {
                            // The callback gives the new id in result; when it equals the old id
                            // nothing changes. Otherwise the row is updated in place, and both the
                            // old and new paths are passed to FileUtil.sync.
                            if (!pathId.equals(result)) {
                                FileMetaViewData renameFile = getData(pathId);
                                renameFile.setName(name);
                                renameFile.setFileId(result);
                                renameFile.setSelect(false);
                                FileUtil.sync(pathId);
                                FileUtil.sync(result);
                                managerFileAdapter.notifyItemChanged(fileMetaDataViewDataList.indexOf(renameFile));
                                changePageState(ManagerFilePageState.Normal);
                            }
                        });
                exploreRenameFile.start();
            }

            @Override
            public void moveFile() {

                if (isSdcardModel) {
                    ToastUIView.makeText(FilesActivity.this, R.string.sdcard_not_move, Toast.LENGTH_SHORT).show();
                    return;
                }


                // The chosen target comes back as a MoveFileMessage, handled by onEvent.
                Intent intent = new Intent(FilesActivity.this, FileMoveTargetActivity.class);

                // The current folder is passed as targetId, with "/" standing for the top level.
                intent.putExtra("targetId", currentParentId == null ? "/" : currentParentId);

                List<String> tmpFileIds = new ArrayList<>();

                for (Integer itemPosition : selectedItems.keySet()) {
                    String fileId = selectedItems.get(itemPosition);
                    File file = new File(fileId);
                    // Only selected directories go into ignoreParentId; the check reads the file
                    // system at the time of the tap.
                    if (file.isDirectory()) {
                        tmpFileIds.add(fileId);
                    }

                }

                intent.putExtra("ignoreParentId", tmpFileIds.toArray(new String[0]));

                FilesActivity.this.startActivity(intent);
            }

            @Override
            public void cancel() {
                // Clears selection flags and the map before leaving select mode.
                setNoSeleted();
                changePageState(ManagerFilePageState.Normal);
            }

            @Override
            public void share() {
                // Builds one Uri per selected row by position; getTransList then unselects those
                // rows, adds their sizes to selectFileSize and clears the map.
                ArrayList<Uri> uris = new ArrayList<>();
                for (Integer itemPositon : selectedItems.keySet()) {
                    FileMetaViewData fileViewData = fileMetaDataViewDataList.get(itemPositon);
                    uris.add(getPathUri(fileViewData.getFileId()));
                }
                getTransList();
                baseShare(uris);
            }
        });
        noselectBack.setOnClickListener((view -> backToParentFolder()));

        // Drops the add menu below the add button with a 26 dp vertical offset.
        addButton.setOnClickListener((view -> addView.showAsDropDown(addButton, 40, DensityUtils.dp2px(26), 0)));

        noselectSort.setOnClickListener((view) -> sortView.showAsDropDown(noselectSort, DensityUtils.dp2px(22), DensityUtils.dp2px(118)));
        selectCancel.setOnClickListener((view) -> {
            changePageState(ManagerFilePageState.Normal);
        });

        selectAll.setOnClickListener((view -> {
            // An untagged button counts as "not all selected", so the first press selects
            // everything; the tag then alternates with each press.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            selectAll.setTag(!(Boolean) selectAll.getTag());
            managerFileAdapter.selectAll((Boolean) selectAll.getTag());
            selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
            if ((Boolean) selectAll.getTag()) {

            }

        }));
        checkModel.setOnClickListener((view) -> {
            // Opening the storage switcher rotates the arrow up; start2BottomAnimate turns it back
            // on dismiss or choice.
            sdcardView.showAsDropDown(checkModel, -75, DensityUtils.dp2px(26), 0);
            start2TopAnimate();
        });

        // LinkMovementMethod is needed for the breadcrumb's ClickableSpans to receive taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses on the breadcrumb.
                return true;
            }
        });

        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // A negative position means the touch did not land on an item.
                if (position < 0) {
                    return;
                }

                // In select mode a tap toggles the row; otherwise it opens the folder or file.
                if (currentManagerFilePageState == ManagerFilePageState.Select) {
                    //选中模式下获取数据
                    selectedPatternItemClick(position);

                } else {
                    //非选中模式下获取数据
                    noSelectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {


            }
        }));

        fileListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is checked only when scrolling down, and only while no request is
                // pending.
                if (dy > 0) {
                    if (layoutManager != null) {
                        if (!loading) {
                            int visibleItemIndex = layoutManager.getChildCount();
                            int totalItemIndex = layoutManager.getItemCount();
                            int firstItemIndex = layoutManager.findFirstVisibleItemPosition();
                            // Fires when the last visible row reaches the item count, then
                            // requests 100 more starting at that count. Example: 20 items, first
                            // visible 12 and 8 on screen gives 12 + 8 >= 20, so the request starts
                            // at "20".
                            if (visibleItemIndex + firstItemIndex >= totalItemIndex) {
                                FileListRequestData requestData = new FileListRequestData();
                                requestData.setParentId(currentParentId);
                                requestData.setStart(String.valueOf(totalItemIndex));
                                requestData.setCount(String.valueOf(100));
                                currentSessionId = GenerateUniqueId.getGuid();
                                requestData.setSessionId(currentSessionId);
                                loading = true;
                                presenter.list(requestData);
                            }
                        }
                    }
                }


            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh is refused while a load is running or rows are selected;
            // setRefreshing(false) stops the spinner that the gesture started.
            if (loading || currentManagerFilePageState == ManagerFilePageState.Select) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // Position 0 makes list() scroll back to the top as the reloaded rows arrive.
            recordPosition = 0;
            resetLoading(true);
            loadData(currentParentId);
        });

        viewTitleBg.setOnClickListener((view) -> {
            try {
                // The title tap opens the category switcher; any exception is logged rather than
                // thrown.
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(guide, "files", ivArrow);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }
        });


    }

    /**
     * Runs on the main thread when the move-target screen reports a destination folder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoveFileMessage moveFileMessage) {
        // Collects the selected rows before the delayed task, since setNoSeleted inside that task
        // empties selectedItems.
        List<FileMetaViewData> movedFiles = new ArrayList<>();
        for (Integer itemPosition : selectedItems.keySet()) {
            movedFiles.add(getData(selectedItems.get(itemPosition)));
        }

        // After 300 ms, starts the move of the collected rows, leaves select mode and, once the
        // move finishes, opens the destination folder.
        fileListView.postDelayed(() -> {
            MoveFile<FileMetaViewData> moveTask =
                    new MoveFile<>(FilesActivity.this, movedFiles, moveFileMessage.getFolderId(),
                            (removed, resultList) ->
                                    jumpNewDir(moveFileMessage.getFolderId())
                    );
            moveTask.start();
            setNoSeleted();
            changePageState(ManagerFilePageState.Normal);
        }, 300);

    }

    /**
     * Opens a folder by absolute path, rebuilding pageStack and the breadcrumb as if the user had
     * tapped down from the top.
     */
    private void jumpNewDir(String result) {
        File distFile = new File(result);
        parentIdList = new ArrayList<>();
        pageStack.clear();
        initRoot("[/]");

        // "/" means the top level, which loads with a null parent.
        if ("/".equals(result)) {
            loadData(null);
            return;
        }

        // Walks up from the target, recording each path, until it reaches the external storage
        // directory. Example: root R and target R/A/B give parentIdList [R/A/B, R/A].
        while (true) {
            if (distFile.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                break;
            }
            parentIdList.add(distFile.getAbsolutePath());
            distFile = distFile.getParentFile();

        }

        int size = parentIdList.size();
        // Replays the path from the top: for R/A it pushes R and appends "A", then for R/A/B it
        // pushes R/A, appends "B" and, at i == 0, loads R/A/B.
        for (int i = size - 1; i >= 0; i--) {
            File file = new File(parentIdList.get(i));
            pageStack.push(new File(parentIdList.get(i)).getParent());
            append(parentIdList.get(i), file.getName());
            if (i == 0) {
                fileMetaDataViewDataList.clear();
                managerFileAdapter.notifyDataSetChanged();
                loadData(parentIdList.get(i));
                if (pageStack.size() == 1) {
                    changePageState(ManagerFilePageState.Folder);
                }
            }
        }
        // Folder mode is set even when the target sits deeper than one level.
        currentManagerFilePageState = ManagerFilePageState.Folder;

    }

    private void start2TopAnimate() {
        // Turns the switcher arrow from 0 to -180 degrees linearly over 300 ms, once.
        rotateAnimation = ObjectAnimator.ofFloat(changeModel, "rotation", 0f, -180f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.start();
    }

    private void start2BottomAnimate() {
        // Reverses start2TopAnimate, from -180 back to 0 degrees over 300 ms.
        rotateAnimation = ObjectAnimator.ofFloat(changeModel, "rotation", -180f, 0f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.start();
    }

    private boolean existSDCard() {
        List<SdcardData> paths = deviceStorage.getExtSDCardPaths();
        System.out.print(paths.size());
        // Exactly one reported path counts as no second storage; any other count shows the
        // switcher.
        return !(paths == null || paths.size() == 1);
    }


    private void setRecyclerViewAdapter() {
        // A span count of 1 makes the grid behave as a single-column list.
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        // The adapter receives the same list and selection map instances that this activity
        // mutates; changes become visible after a notify call.
        managerFileAdapter = new ManagerFileAdapter(mContext, fileMetaDataViewDataList, selectedItems, selectEventListener);
        fileListView.setAdapter(managerFileAdapter);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    /**
     * 选中模式下点击事件
     */
    private void selectedPatternItemClick(int position) {
        // Updates the selection map first, then flips the row's flag, then redraws that row and
        // the counter.
        FileMetaViewData file = fileMetaDataViewDataList.get(position);
        boolean select = file.isSelect();
        if (select) { // 原来是选中状态,点击之后从选中列表里删除
            updateSelectItems(false, false, position, null);
        } else { // 点击之后加入选中列表
            updateSelectItems(false, true, position, file.getFileId());
        }

        file.setSelect(!select);
        managerFileAdapter.notifyItemChanged(position);

        changeCount();

    }


    /**
     * Refreshes the counter text, shows or hides the bottom menu, and keeps the select-all label
     * in step with the selection.
     */
    private void changeCount() {
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));

        // Raising the bottom guideline to 0.933 makes room for the menu; a percent of 1 hides it
        // again.
        if (selectedItems.size() != 0 && fileMetaDataViewDataList.size() > 0) {
            bottomGuideline.setGuidelinePercent(0.933f);
            gridView.setVisibility(View.VISIBLE);

            // If the last row was in view, it is scrolled back into view after the menu takes the
            // bottom area.
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);

            }
        } else {
            bottomGuideline.setGuidelinePercent(1);
            gridView.setVisibility(View.GONE);
        }


        // When every row is selected, each position is re-added through updateSelectItems to
        // recompute which menu actions are enabled. The loop returns at the first folder, whose
        // entry has already disabled share and play.
        if (fileMetaDataViewDataList != null && selectedItems.size() == fileMetaDataViewDataList.size() && fileMetaDataViewDataList.size() > 0) {
            selectAll.setTag(true);

            for (int i = 0; i < selectedItems.size(); i++) {
                FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(i);
                updateSelectItems(false, true, i, fileMetaViewData.getFileId());
                boolean folder = fileMetaViewData.isFolder();
                if (folder) {
                    return;
                }
            }
        } else {
            selectAll.setTag(false);
        }

        selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);

    }


    /**
     * 非选中模式点击事件
     */
    private void noSelectedPatternItemClick(int position) {
        // list() scrolls to this position as the next listing arrives.
        recordPosition = position;
        FileMetaViewData fileMetaViewData = fileMetaDataViewDataList.get(position);
        boolean isFolder = fileMetaViewData.isFolder();

        if (isFolder) {
            // Pushes the clicked folder's parent id, the folder now on screen, so going back
            // reloads it.
            pageStack.push(fileMetaViewData.getParentId());
            append(fileMetaViewData.getFileId(), fileMetaViewData.getName());
            fileMetaDataViewDataList.clear();
            managerFileAdapter.notifyDataSetChanged();
            loadData(fileMetaViewData.getFileId());
            // The first step below the top level switches the page into Folder mode.
            if (pageStack.size() == 1) {
                changePageState(ManagerFilePageState.Folder);
            }
        } else {
            // Images open in the viewer; any other file goes to presenter.play.
            if (openPicture(fileMetaViewData)) {
                return;
            }
            presenter.play(mContext, fileMetaViewData);
        }

    }

    /**
     * Returns true when the tapped file is classified as "image" and the viewer was started; a
     * missing or other type returns false.
     */
    private boolean openPicture(FileMetaViewData fileMetaViewData) {
        List<String> names = new ArrayList<>();
        int index = 0;
        String type = FileClassification.getInstance().getFileTypeFromUrl(fileMetaViewData.getFileId());
        if (TextUtils.isEmpty(type)) return false;
        if ("image".equals(type)) {
            photoList = new ArrayList<>();
            // Gathers every image row in the current list, keeping file ids and names
            // index-aligned, so the viewer can page through the whole folder.
            for (FileMetaViewData photo : fileMetaDataViewDataList) {
                String itemType = FileClassification.getInstance().getFileTypeFromUrl(photo.getFileId());
                if (itemType != null) {

                    if (itemType.equals("image")) {
                        photoList.add(photo.getFileId());
                    } else {
                        continue;
                    }
                    names.add(photo.getName());

                }
            }

            // Finds the tapped file's index among the images; the viewer opens at that index.
            for (String path : photoList) {
                if (fileMetaViewData.getFileId().equals(path)) {
                    index = photoList.indexOf(path);
                }
            }

            // views binds the viewer to the list items so it can locate the on-screen image view
            // for each entry.
            new Diooto(this)
                    .urls(photoList.toArray(new String[0]))
                    .names(names)
                    .type(DiootoConfig.PHOTO)
                    .immersive(false) //设置是否是沉浸式，默认非沉浸式
                    .position(index)
                    .views(fileListView, R.id.recylerview_file_item_id, fileMetaDataViewDataList)
                    .setIndicator(new TextIndexIndicator())//传入自定义指示器；这里给个默认的
                    .setProgress(new DefaultCircleProgress())//自定义进度条
                    .start();
            return true;
        }

        return false;
    }

    /**
     * 处理page模式的转换
     */
    private boolean changePageState(ManagerFilePageState managerFilePageState) {
        currentManagerFilePageState = managerFilePageState;
        boolean result = true;
        switch (managerFilePageState) {
            case Select:
                intoSelect();
                break;
            case Folder:
                intoFolder();
                break;
            case Normal:
                result = false;
                intoNormal();
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching and nulling the presenter ends its link to this destroyed view.
        presenter.dettachView();
        presenter = null;
    }

    private void intoSelect() {
        // Entering select mode puts the adapter into selection display and swaps the header
        // groups.
        setSelectStateLocation();
    }

    private void intoFolder() {
        // Leaving select mode clears the map and resets the select-all tag and label before the
        // adapter drops selection display.
        updateSelectItems(true, false, null, null);
        selectAll.setTag(false);
        selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        managerFileAdapter.changeToSelect(false);
        currentManagerFilePageState = ManagerFilePageState.Folder;
        // An empty pageStack means the top level, where Folder mode becomes Normal.
        if (pageStack.size() == 0)
            changePageState(ManagerFilePageState.Normal);
        else {
            setCancelSelectStateLocation();
        }
    }

    private void intoNormal() {
        // Clears every row's flag and the map, then refreshes the counter and restores the normal
        // header.
        setNoSeleted();
        managerFileAdapter.changeToSelect(false);
        updateSelectItems(true, false, null, null);
        changeCount();
        setCancelSelectStateLocation();
    }

    private void setSelectStateLocation() {
        managerFileAdapter.changeToSelect(true);
        noselectTopGroup.setVisibility(View.GONE);
        noselectSort.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        selectTopGroup.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
    }

    private void setCancelSelectStateLocation() {

        // Both branches show sort and show add only outside SD card mode, whether or not the list
        // is empty.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            noselectSort.setVisibility(View.VISIBLE);
            addButton.setVisibility(isSdcardModel ? View.GONE : View.VISIBLE);
        } else {
            addButton.setVisibility(isSdcardModel ? View.GONE : View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
        }
        managerFileAdapter.changeToSelect(false);
        noselectTopGroup.setVisibility(View.VISIBLE);
        selectTopGroup.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
    }


    private void backToParentFolder() {
        // At the top level, back closes the activity.
        if (pageStack.size() == 0) {
            finish();
            return;
        } else if (pageStack.size() == 1) {
            // Leaving the only stacked level returns to the top, so the page drops to Normal
            // first.
            changePageState(ManagerFilePageState.Normal);
        }
        if (pageStack.size() > 0) {
            // Pops the folder to reload and trims the last breadcrumb segment by its text length
            // plus the 3-character divider. Example: "[/] ▸ Music" (11 chars) loses 5 + 3, leaving
            // "[/]".
            currentParentId = pageStack.pop();
            PathItem item = pathItemList.removeLast();
            int len = item.text.length();
            CharSequence text = mTextView.getText();
            mTextView.setText(text.subSequence(0, text.length() - len - 3));
        } else {
            currentParentId = null;
        }

        loadData(currentParentId);
    }


    /**
     * 当前item选中状态更新
     */
    public void updateSelectItems(boolean isAllCancel, boolean addOrDelete, Integer position, String pathId) {
        if (isAllCancel) { // 全部取消选中
            selectedItems.clear();
            changeCount();
        } else {
            boolean hasFolder = false;
            if (!addOrDelete) { // 从选中列表里删除
                selectedItems.remove(position);
                // After a removal, re-scans the remaining positions for any folder, since removing
                // the only folder re-enables share and play.
                for (Integer pathPosition : selectedItems.keySet()) {
                    FileMetaViewData data = fileMetaDataViewDataList.get(pathPosition);
                    if (data.isFolder()) {
                        hasFolder = true;
                        break;
                    }
                }
            } else { // 点击之后加入选中列表
                selectedItems.put(position, pathId);
                FileMetaViewData file = fileMetaDataViewDataList.get(position);
                // After an add, a folder sets the flag at once; a file still needs a scan, because
                // an earlier selection may be a folder.
                if (file.isFolder()) {
                    hasFolder = true;
                } else {
                    for (Integer pathPosition : selectedItems.keySet()) {
                        FileMetaViewData excludeDirData = fileMetaDataViewDataList.get(pathPosition);
                        if (excludeDirData.isFolder()) {
                            hasFolder = true;
                            break;
                        }
                    }
                }
            }

            // Share and play require a selection with no folder; rename requires exactly one
            // selected row. The isAllCancel branch leaves these buttons unchanged.
            gridView.setShareEnable(!hasFolder);
            gridView.setRenameEnable(selectedItems.size() == 1);
            gridView.setPlayTVEnable(!hasFolder);

        }
    }


    private void initSortView() {

        // Rebuilt after each listing so the popup holds the current list, adapter and sort
        // settings; its extra callback starts select mode.
        sortView = new BubbleWithArrowPopup(this, mSortModel, mSortKind, fileMetaDataViewDataList, managerFileAdapter, () -> changeSelect());

    }

    private void changeSelect() {
        // Starts select mode with an empty selection and a counter that shows the cleared count.
        setNoSeleted();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        changePageState(ManagerFilePageState.Select);
    }


    private void clearViewData() {
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
    }

    private void updateViewAferDelete() {
        // Clears the selection and resets select-all and the counter to 0 before reloading the
        // current folder to show what remains.
        updateSelectItems(true, false, null, null);
        selectAll.setTag(false);
        selectAll.setText(((Boolean) selectAll.getTag()) ? R.string.deselect_all : R.string.select_all);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf("0")));
        managerFileAdapter.notifyDataSetChanged();
        loadData(currentParentId);
    }

    private FileMetaViewData removeViewData(String pathId) {
        // Removes the first row whose file id matches; null or empty ids and unknown ids return
        // null. The adapter is not notified here.
        if (TextUtils.isEmpty(pathId)) return null;
        FileMetaViewData removedViewData = null;
        for (int i = 0; i < this.fileMetaDataViewDataList.size(); i++) {
            if (pathId.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                removedViewData = this.fileMetaDataViewDataList.remove(i);
                break;
            }
        }
        return removedViewData;
    }

    private FileMetaViewData getData(String pathId) {
        // Linear search by file id; returns null for an empty id or when no row matches.
        if (TextUtils.isEmpty(pathId)) return null;
        FileMetaViewData fileViewData = null;
        for (int i = 0; i < this.fileMetaDataViewDataList.size(); i++) {
            if (pathId.equals(fileMetaDataViewDataList.get(i).getFileId())) {
                fileViewData = this.fileMetaDataViewDataList.get(i);
                break;
            }
        }
        return fileViewData;
    }


    /**
     * adapter内部警告相应M层事件。
     */
    private boolean nofityFromManagerFileAdpter(SelectViewEvent viewEvent) {
        boolean resutl = true;
        switch (viewEvent.type) {
            case changeSelectedCount:
                changeCount();
                break;
            case changeToSelectPattern:
                changePageState(ManagerFilePageState.Select);
                selectedPatternItemClick(viewEvent.position);
                break;
        }
        return resutl;
    }

    private void loadData(String path) {
        // Clears the rows before changing the parent, so rows from two folders never mix; a null
        // path lists the top level.
        super.showLoadingDialog();
        clearViewData();
        currentParentId = path;
        FileListRequestData requestData = new FileListRequestData();
        requestData.setParentId(currentParentId);
        requestData.setStart(String.valueOf(0));
        // A full reload asks for up to 10000 entries starting at 0; later pages of 100 come from
        // the scroll listener.
        requestData.setCount(String.valueOf(10000));
        currentSessionId = GenerateUniqueId.getGuid();
        requestData.setSessionId(currentSessionId);
        loading = true;
        presenter.list(requestData);
    }

    @Override
    public void list(List<FileMetaData> fileMetaDatas) {
        // A null result only ends the loading state; the list stays as loadData cleared it.
        if (fileMetaDatas == null) {
            resetLoading(false);
            super.stopLoadingDialog();
            return;
        }

        if (fileMetaDatas != null) {

            for (FileMetaData fileMetaData : fileMetaDatas) {
                if (fileMetaData == null) {
                    continue;
                }
                // Each non-null entry is converted and passed to the adapter, and photoList is
                // dropped so the image viewer rebuilds it from the new rows.
                FileMetaViewData fileMetaViewData = getFileMetaViewData(fileMetaData);
                photoList = null;
                managerFileAdapter.update(fileMetaViewData);
                if (recordPosition != -1) {
                    fileListView.scrollToPosition(recordPosition);
                }

            }
            // The received collection is emptied after conversion, then all rows are sorted with
            // the current sort kind and flag.
            fileMetaDatas.clear();
            FileSortUtil<FileMetaViewData> sortUtil = new FileSortUtil<>();
            sortUtil.sort(mSortKind, fileMetaDataViewDataList, mSortModel);
        }
        // Loading ends before the empty-state check, and the sort popup is rebuilt with the final
        // list.
        resetLoading(false);

        checkItemsCount();
        initSortView();
        super.stopLoadingDialog();
    }

    private void checkItemsCount() {
        // An empty folder leaves select mode through intoFolder, which at the top level falls
        // through to Normal, then shows the no-data text and hides the bottom menu.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            noselectSort.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1);
            gridView.setVisibility(View.GONE);
        } else {
            // In select mode the header is left alone; otherwise the no-data text is hidden and
            // sort shown.
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                noData.setVisibility(View.GONE);
                noselectSort.setVisibility(View.VISIBLE);

            }


        }
    }

    private FileMetaViewData getFileMetaViewData(FileMetaData fileMetaData) {
        // Copies the protocol fields into a new row; the selection flag is left at its default.
        FileMetaViewData fileMetaViewData = new FileMetaViewData();
        fileMetaViewData.setParentId(fileMetaData.getParentId());
        fileMetaViewData.setFileId(fileMetaData.getFileId());
        fileMetaViewData.setFolder(fileMetaData.isFolder());
        fileMetaViewData.setSize(fileMetaData.getSize());
        fileMetaViewData.setName(fileMetaData.getFileName());
        fileMetaViewData.setCreateTime(fileMetaData.getCreateTime());
        return fileMetaViewData;
    }

    private void resetLoading(boolean visible) {
        // Keeps the loading flag and the refresh spinner in step.
        loading = visible;
        swipeRefreshLayout.setRefreshing(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back leaves select mode, goes up one folder in Folder mode, and falls through to the
        // default handling in Normal mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isHander = false;
            switch (currentManagerFilePageState) {
                case Select:
                    setNoSeleted();
                    // Going to Folder mode at the top level ends in Normal mode, because
                    // intoFolder checks pageStack.
                    changePageState(ManagerFilePageState.Folder);
                    isHander = true;
                    break;
                case Folder:
                    isHander = true;
                    backToParentFolder();
                    break;
                case Normal:
                    break;
            }
            if (isHander) {
                return isHander;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }


    private void setNoSeleted() {
        // Clears both the selection map and every row's flag, which are two separate copies of the
        // selection.
        updateSelectItems(true, false, null, null);
        for (FileMetaViewData data : fileMetaDataViewDataList) {
            data.setSelect(false);
        }
    }

    @Override
    public void delete() {

    }

    @Override
    public void transfer() {

    }

    /**
     * One breadcrumb segment: id is the folder id its link refers to, and the length of text is
     * used to trim the TextView when the segment is removed.
     */
    private class PathItem {
        private String id;
        private String text;

        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public void initRoot(String rootText) {
        // Replaces the breadcrumb text with the root link and records a root entry with id "/".
        mTextView.setText("");
        mTextView.append(createSpannableString("/", rootText));

        pathItemList.addLast(new PathItem("/", rootText));//root永远都一个，所以不能从左边弹出根目录，0是根目录
    }

    public void append(String id, String item) {
        // Adds the divider and a clickable segment, then scrolls the breadcrumb to its right end
        // after 100 ms, once the new width has been laid out.
        mTextView.append(DIV_STR);
        mTextView.append(createSpannableString(id, item));
        pathItemList.addLast(new PathItem(id, item));
        hsView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }


    private SpannableString createSpannableString(String id, String item) {
        // The whole label is both the link and grey #979797.
        SpannableString textSpan = new SpannableString(item);
        textSpan.setSpan(new MyClickableSpan(id), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, item.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            // Ignored in select mode. Removes breadcrumb segments from the end until the last one
            // has the clicked id, counting them, then pops pageStack the same number of times; the
            // last pop yields the clicked folder.
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                int popCount = 0;

                // Compares with !=, which matches because the span and the PathItem for a segment
                // get the same String object from append or initRoot.
                while (pathItemList.getLast().id != id) {
                    popCount++;
                    PathItem item = pathItemList.removeLast();
                    int len = item.text.length();
                    CharSequence text = mTextView.getText();
                    mTextView.setText(text.subSequence(0, text.length() - len - 3));
                }
                // Example: breadcrumb root ▸ A ▸ B and a tap on root pops two segments, then two
                // stack entries; the second pop is A's parent, the folder that was on screen
                // before A was opened.
                for (int i = 0; i < popCount; i++) {
                    currentParentId = pageStack.pop();
                }

                loadData(currentParentId);


            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Removes the default link underline; the colour comes from the ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }

    protected void sendFiles() {
        // Nothing is sent when the selection is empty; otherwise the selected paths are handed to
        // send with the "other" label.
        List<String> pathList = getTransList();
        if (pathList == null) {
            return;
        }
        super.send(pathList, "other");

    }

    private List<String> getTransList() {
        // Returns null for an empty or missing selection rather than an empty list.
        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        List<String> pathList = new ArrayList<>();

        // Collects the selected paths, unselects and redraws each row, and adds its size to
        // selectFileSize; the map is cleared afterwards.
        for (Integer itemPositon : selectedItems.keySet()) {
            pathList.add(selectedItems.get(itemPositon));
            fileMetaDataViewDataList.get(itemPositon).setSelect(false);
            selectFileSize += fileMetaDataViewDataList.get(itemPositon).getSize();
            managerFileAdapter.notifyItemChanged(itemPositon);
        }
        updateSelectItems(true, false, null, null);


        return pathList;
    }


    private void createFolderDialog() {
        // Folder creation is blocked in SD card mode.
        if (isSdcardModel) {
            return;
        }
        // The name input filters newline and point characters.
        FileInputNameDialog.start(this, new InputFilter[]{CharFilter.newlineCharFilter(),
                CharFilter.newPointCharFilter()}, R.string.new_folder, "", R.string.new_folder, folderName -> {
            String createParentId = currentParentId;
            // At the top level (null parent) the folder is created in the external storage
            // directory.
            CreateFolder.start(createParentId == null ? Environment.getExternalStorageDirectory().getAbsolutePath() : createParentId, folderName, folder -> {
                // A created folder is flagged as inserted, appended to the end of the list and
                // scrolled into view, and the no-data text is hidden.
                if (folder != null) {
                    folder.setInsertFolder(true);
                    this.fileMetaDataViewDataList.add(folder);
                    managerFileAdapter.notifyItemInserted(fileMetaDataViewDataList.size() - 1);
                    noData.setVisibility(View.GONE);
                    layoutManager.scrollToPosition(fileMetaDataViewDataList.size() - 1);
                }
            });
            return true;
        });

    }

}
