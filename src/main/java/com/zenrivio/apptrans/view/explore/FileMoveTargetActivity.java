/*
 * Lets the user browse folders and pick the destination for a file move, then posts the chosen
 * folder id on the event bus and closes. Opening a folder saves the shown list to preferences
 * under its parent id, pushes that id on pageStack, appends a breadcrumb to pathItemList and the
 * path text, and asks FilePresenter for the child listing, which returns through list(). Going
 * back pops pageStack, trims the breadcrumb and restores the saved list from preferences instead
 * of asking the presenter again. currentManagerFilePageState is Normal at the root and Folder
 * below it, and decides what the back key does. Entries whose ids appear in the ignoreParentId
 * intent extra are left out of every listing.
 */
package com.zenrivio.apptrans.view.explore;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.TransferCloudTargetFileAdapter;
import com.zenrivio.apptrans.cmodel.common.ICFileModel;
import com.zenrivio.apptrans.cmodel.file.CFileModel;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.MoveFileMessage;
import com.zenrivio.apptrans.presenter.FilePresenter;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.FileSortUtil;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.viewinterface.IFileView;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.apptrans.viewmodel.manager.ManagerFilePageState;
import com.zenrivio.apptrans.widget.ToastUIView;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileListRequestData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class FileMoveTargetActivity extends ExploreBaseActivity implements IFileView<Collection<FileMetaData>, List<FileMetaData>> {
    private FilePresenter presenter;

    private Context mContext;
    private ManagerFilePageState currentManagerFilePageState;
    private List<FileMetaViewData> fileMetaDataViewDataList;
    private RecyclerView fileListView;
    private TransferCloudTargetFileAdapter managerFileAdapter;
    private GridLayoutManager layoutManager;
    private TextView noData;
    private Guideline bottomGuideline;

    /**
     * Ids from the intent extra; list() drops any entry whose file id matches one of them.
     */
    private String[] ignoreParentId;
    /**
     * Id of the folder whose contents are shown and that moveFile targets. It is null at the root,
     * which moveFile turns into "/".
     */
    private String currentParentId;
    /**
     * Index of the folder last opened, used to scroll the listing back to it. It stays
     * INVALID_POSITION until a folder is first opened.
     */
    private int recordPosition = AdapterView.INVALID_POSITION;
    private ImageView noselectBack;
    private TextView tiltleTV;
    /**
     * Holds one parent id per folder level entered, so its size is the current depth below the
     * root.
     */
    private Stack<String> pageStack;
    /**
     * Set to true when a listing is requested, and to false once results or cached data have been
     * applied.
     */
    private boolean loading;


    private ICFileModel fileModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_move_target);
        // initData must run first: initView calls initRoot, which adds to pathItemList, and
        // setRecyclerViewAdapter wraps the list that initData creates. loadData(null) then
        // requests the root listing.
        initData();
        initView();
        initSortView();
        loadData(null);
    }

    private void initData() {
        mContext = this;
        presenter = new FilePresenter<>(this);
        presenter.attachView(this);
        fileModel = new CFileModel();
        presenter.setModel(fileModel);
        ignoreParentId = getIntent().getStringArrayExtra("ignoreParentId");
        fileMetaDataViewDataList = new ArrayList<>();
        pageStack = new Stack<>();
        currentManagerFilePageState = ManagerFilePageState.Normal;
        pathItemList = new LinkedList<>();
    }

    private void initView() {
        noselectBack = findViewById(R.id.back);
        tiltleTV = findViewById(R.id.title);
        tiltleTV.setText(R.string.move_files_to);
        hsView = findViewById(R.id.path_hs);
        mTextView = findViewById(R.id.path_tv);
        fileListView = findViewById(R.id.files_list_id);
        setRecyclerViewAdapter();
        noData = findViewById(R.id.no_data);
        bottomGuideline = findViewById(R.id.guide_bottom);
        // A percent of 1.0 places the guideline at the very bottom of the layout.
        bottomGuideline.setGuidelinePercent(1.0f);
        moveTV = findViewById(R.id.move_file);
        // The root breadcrumb carries the id "/" and becomes the first entry of both pathItemList
        // and the path text.
        initRoot("[/]");
        setListener();
    }

    private void setListener() {
        noselectBack.setOnClickListener((v) -> backToParentFolder());
        // LinkMovementMethod passes taps on the path text to each breadcrumb's ClickableSpan.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes long presses on the path.
                return true;
            }
        });
        fileListView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, fileListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0) return;
                FileMetaViewData data = fileMetaDataViewDataList.get(position);
                // Only folders can be opened; taps on files do nothing, so the chosen destination
                // is a folder.
                if (!data.isFolder()) {
                    return;
                }
                singleSelectItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        moveTV.setOnClickListener(view -> moveFile());
    }

    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(mContext, 1);
        fileListView.setLayoutManager(layoutManager);
        managerFileAdapter = new TransferCloudTargetFileAdapter(mContext, fileMetaDataViewDataList);
        fileListView.setAdapter(managerFileAdapter);
        ((SimpleItemAnimator) fileListView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void singleSelectItemClick(int position) {
        // Order matters: the current list is saved and its parent id pushed before the list is
        // cleared. This lets backToParentFolder pop the same id and restore these entries from
        // preferences. Entering from the root makes the stack size 1 and switches to Folder state;
        // deeper levels leave the state as it is.
        recordPosition = position;
        FileMetaViewData data = fileMetaDataViewDataList.get(position);
        saveCacheData(data.getParentId());
        pageStack.push(data.getParentId());
        append(data.getFileId(), data.getName());
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
        loadData(data.getFileId());
        if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Folder);
        }
    }

    private boolean changePageState(ManagerFilePageState state) {
        boolean result = false;
        currentManagerFilePageState = state;
        // Folder runs intoFolder and then falls through into default, so only Normal returns
        // false. Select changes no views here.
        switch (state) {
            case Normal:
                intoNormal();
                break;
            case Folder:
                intoFolder();
            default:
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void intoFolder() {
        currentManagerFilePageState = ManagerFilePageState.Folder;
        // An empty stack means the root is shown, so the state goes back to Normal.
        if (pageStack.size() == 0) {
            changePageState(ManagerFilePageState.Normal);
        }
    }

    private void intoNormal() {
        // Clears the select flag on every entry; no adapter refresh is issued here.
        setNoSeleted();
    }

    /**
     * 返回上级文件夹对应的文件列表
     */
    private void backToParentFolder() {
        //处理退出文件夹
        if (pageStack.size() == 0) {
            FileMoveTargetActivity.this.finish();
            return;
        }
        // Leaving the first level sets the state to Normal before popping. A later back key at the
        // root is then passed on to super.onKeyDown.
        if (pageStack.size() == 1) {
            changePageState(ManagerFilePageState.Normal);
        }
        if (pageStack.size() > 0) {
            // The popped id is the parent id saved when the folder being left was opened, so it
            // names the folder to show again, and loadCacheData restores that folder's saved
            // listing.
            currentParentId = pageStack.pop();

            // 从路径中移除对应的TextView
            int length = pathItemList.removeLast().text.length();
            // After the last breadcrumb is removed, the move button names the folder that is now
            // last in the path.
            moveTV.setText(getString(R.string.move_to) + "\"" + pathItemList.getLast().text + "\"");
            CharSequence pathTxt = mTextView.getText();
            // The text is cut by the removed name plus the separator. For example, "[/] ▸ Docs"
            // has 10 characters and loses 4 + 3, which leaves "[/]".
            mTextView.setText(pathTxt.subSequence(0, pathTxt.length() - length - DIV_STR.length()));

        } else currentParentId = null;
        loadCacheData();
    }

    private void loadCacheData() {
        super.showLoadingDialog();
        fileMetaDataViewDataList.clear();
        // Fills the list the adapter shows with the copy read from preferences. At the root
        // currentParentId is null, so the key becomes "local_null". A missing or empty entry shows
        // the no-data view.
        List<FileMetaViewData> cacheList = FastTransJson.fromToListJson(SavePreference.getStr(this, "local_" + currentParentId), FileMetaViewData.class);
        if (cacheList != null && cacheList.size() > 0) {
            fileMetaDataViewDataList.addAll(cacheList);
            managerFileAdapter.addItems(fileMetaDataViewDataList);
            // recordPosition still holds the index clicked in the list that was saved, so the view
            // scrolls back to that row.
            if (recordPosition != AdapterView.INVALID_POSITION) {
                fileListView.scrollToPosition(recordPosition);
            }
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
        } else {
            managerFileAdapter.notifyDataSetChanged();
            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            resetLoading(false);
            checkItemsCount();
            super.stopLoadingDialog();
        }
    }

    private void saveCacheData(String parentId) {
        // Stores the whole shown list as JSON under "local_" plus the given id. It is called
        // before the list is cleared, so it keeps the listing being left.
        SavePreference.save(this, "local_" + parentId, FastTransJson.toJson(fileMetaDataViewDataList));
    }

    private boolean nofityFromManagerFileAdpter(SelectViewEvent selectViewEvent) {
        // Switches to Select state on a changeToSelectPattern event unless it is already there. It
        // returns true for every event type.
        switch (selectViewEvent.type) {
            case changeToSelectPattern:
                if (currentManagerFilePageState != ManagerFilePageState.Select)
                    changePageState(ManagerFilePageState.Select);
                break;
            default:
                break;
        }
        return true;
    }

    private void loadData(String parentId) {
        super.showLoadingDialog();
        // Clears the old entries first, so that list() appends its results to an empty list.
        clearViewData();
        this.currentParentId = parentId;
        FileListRequestData fileListRequestData = new FileListRequestData();
        fileListRequestData.setParentId(currentParentId);
        // Requests entries from index 0 with a count of 10000, both sent as strings, so up to
        // 10000 entries come back in one request.
        fileListRequestData.setStart("0");
        fileListRequestData.setCount("10000");
        loading = true;
        presenter.list(fileListRequestData);
    }

    private void clearViewData() {
        fileMetaDataViewDataList.clear();
        managerFileAdapter.notifyDataSetChanged();
    }

    private void checkItemsCount() {
        // An empty list calls intoFolder, which returns to Normal state when at the root, then
        // shows the no-data view and moves the guideline to the bottom. A non-empty list hides the
        // no-data view unless the page is in Select state.
        if (fileMetaDataViewDataList == null || fileMetaDataViewDataList.size() == 0) {
            intoFolder();
            noData.setVisibility(View.VISIBLE);
            bottomGuideline.setGuidelinePercent(1.0f);
        } else {
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                noData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies the fields the rows use from the protocol object into a new view item; its select
     * flag is left at the default.
     */
    private FileMetaViewData getFileMetaViewData(FileMetaData fileMetaData) {
        FileMetaViewData item = new FileMetaViewData();
        item.setParentId(fileMetaData.getParentId());
        item.setFileId(fileMetaData.getFileId());
        item.setFolder(fileMetaData.isFolder());
        item.setSize(fileMetaData.getSize());
        item.setName(fileMetaData.getFileName());
        item.setCreateTime(fileMetaData.getCreateTime());
        item.setThumbnailUrl(fileMetaData.getThumbnailUrl());
        return item;
    }

    private void resetLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, Normal sets the result to false so super.onKeyDown handles it. Select
        // clears the selection and moves to Folder, and Folder goes up one level. Every other key
        // goes straight to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean result = true;
            switch (currentManagerFilePageState) {
                case Normal:
                    result = false;
                    break;
                case Select:
                    setNoSeleted();
                    changePageState(ManagerFilePageState.Folder);
                    break;
                case Folder:
                    backToParentFolder();
                    break;
                default:
                    break;
            }
            if (result) return result;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setNoSeleted() {
        if (fileMetaDataViewDataList != null && fileMetaDataViewDataList.size() > 0) {
            for (FileMetaViewData fileMetaViewData : fileMetaDataViewDataList) {
                fileMetaViewData.setSelect(false);
            }
        }
    }

    /**
     * The separator placed between breadcrumbs; its length is subtracted whenever a breadcrumb is
     * removed from the path text.
     */
    private static final String DIV_STR = " ▸ ";
    /**
     * 记录TextView的颜色
     */
    private static final int TEXT_COLOR = Color.parseColor("#979797");
    private HorizontalScrollView hsView;
    private TextView mTextView, moveTV;

    /**
     * 记录路径显示中的TextView
     */
    private class PathItem {
        /**
         * The id handed to this breadcrumb's MyClickableSpan and compared there to find the
         * clicked entry.
         */
        private String id;
        private String text;

        private PathItem(String id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /**
     * Breadcrumbs in path order, root first. It mirrors the segments of mTextView's text, so the
     * two must always change together.
     */
    private LinkedList<PathItem> pathItemList;

    /**
     * 初始化根目录
     *
     * @param root 根目录名称
     */
    public void initRoot(String root) {
        mTextView.setText("");
        moveTV.setText(getString(R.string.move_to) + "\"" + root + "\"");
        // Adds the root as a clickable span with id "/" and names it on the move button.
        mTextView.append(createSpannableString("/", root));
        pathItemList.addLast(new PathItem("/", root));
    }

    /**
     * 在路径最后面添加新TextView
     *
     * @param id   TextView的id
     * @param name TextView对应的名称
     */
    public void append(String id, String name) {
        // The separator goes before each new span, which matches the trimming in backParent and
        // backToParentFolder.
        mTextView.append(DIV_STR);
        mTextView.append(createSpannableString(id, name));
        pathItemList.addLast(new PathItem(id, name));
        moveTV.setText(getString(R.string.move_to) + "\"" + name + "\"");

        // 滚动底部
        hsView.postDelayed(new Runnable() {
            public void run() {
                // Runs 100 ms after append and scrolls the path to its right end, so the newest
                // breadcrumb stays visible.
                hsView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * 删除最后一个路径
     */
    public void backParent() {
        // 从路径中移除对应的TextView
        int length = pathItemList.removeLast().text.length();
        // Trims the text the same way as backToParentFolder but leaves pageStack and the listing
        // untouched. The span click handler pops the stack itself.
        moveTV.setText(getString(R.string.move_to) + "\"" + pathItemList.getLast().text + "\"");
        CharSequence pathTxt = mTextView.getText();
        mTextView.setText(pathTxt.subSequence(0, pathTxt.length() - length - DIV_STR.length()));
    }

    /**
     * 为文本设置样式和点击点击事件
     *
     * @param textId 该参数将传递到点击事件
     * @param text   显示的文本
     * @return 设置后的文本
     */
    private SpannableString createSpannableString(String textId, String text) {
        SpannableString textSpan = new SpannableString(text);
        // Both spans cover the whole name, and the clickable span carries the breadcrumb id to
        // onClick.
        textSpan.setSpan(new MyClickableSpan(textId), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new ForegroundColorSpan(TEXT_COLOR), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpan;
    }

    /**
     * 自定义点击效果
     * <p>
     * {@link ClickableSpan}
     */
    private class MyClickableSpan extends ClickableSpan {
        private String id;

        MyClickableSpan(String id) {
            this.id = id;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Path clicks are ignored in Select state. Otherwise one breadcrumb is dropped per
            // level until the clicked one is last, and pageStack is popped the same number of
            // times. The last id popped becomes the folder to show; the shown folder's own
            // breadcrumb keeps its listing.
            if (currentManagerFilePageState != ManagerFilePageState.Select) {
                int count = 0;
                // 删除末尾TextView直到当前点击的为止
                while (pathItemList.getLast().id != this.id) {
                    backParent();
                    count++;
                }
                for (; count > 0; count--) {
                    //pageStack
                    currentParentId = pageStack.pop();
                }
                if (count > 0) {
                    loadCacheData();
                }
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Removes the link underline; the grey color comes from the ForegroundColorSpan.
            ds.setUnderlineText(false);
        }
    }

    private void moveFile() {
        String targetId = this.currentParentId;
        // A null current folder means the root, which is sent as "/". The move is refused when the
        // destination equals the "targetId" extra, or when at the root and that extra equals the
        // external storage path. Otherwise the id is posted in a MoveFileMessage and the activity
        // closes without moving anything itself.
        if (targetId == null) targetId = "/";
        if (targetId.equals(getIntent().getStringExtra("targetId"))
                || (this.currentParentId == null && Environment.getExternalStorageDirectory().getAbsolutePath()
                .equals(getIntent().getStringExtra("targetId")))) {
            ToastUIView.makeText(this, R.string.cannot_move_to_same_directory, Toast.LENGTH_SHORT).show();
            return;
        }
        MoveFileMessage moveFileMessage = new MoveFileMessage();
        moveFileMessage.setFolderId(targetId);
        EventBusSendMsg.post(moveFileMessage);
        finish();
    }

    private void initSortView() {
        // Returns at once; no sort view is set up.
        return;
    }

    //region fileexplore ui

    @Override
    public void list(List<FileMetaData> fileMetaDatas) {
        // A null result only clears the loading flag and returns.
        if (fileMetaDatas == null) {
            resetLoading(false);
            return;
        }
        for (FileMetaData fileMetaData : fileMetaDatas) {
            if (fileMetaData == null) {
                continue;
            }
            // Each entry is compared with every ignored id, so listed items with those ids cannot
            // be opened as targets.
            boolean isIgnoreFile = false;
            for (String targetId : ignoreParentId) {
                if (targetId.equals(fileMetaData.getFileId())) {
                    isIgnoreFile = true;
                    break;
                }
            }
            if (!isIgnoreFile) {
                fileMetaDataViewDataList.add(getFileMetaViewData(fileMetaData));
            }
        }
        // The entries are sorted with FileSortUtil.folderSort before the adapter refresh.
        new FileSortUtil<FileMetaViewData>().folderSort(fileMetaDataViewDataList);
        managerFileAdapter.notifyDataSetChanged();
        if (recordPosition != AdapterView.INVALID_POSITION) {
            fileListView.scrollToPosition(recordPosition);
        }
        // Empties the list passed in once its entries have been copied into view items.
        fileMetaDatas.clear();
        resetLoading(false);
        checkItemsCount();
        initSortView();
        super.stopLoadingDialog();
    }

    @Override
    public void delete() {
        // Returns at once; this screen takes no delete action.
        return;
    }

    @Override
    public void transfer() {
        // Returns at once; this screen starts no transfer.
        return;
    }
    //endregion
}
