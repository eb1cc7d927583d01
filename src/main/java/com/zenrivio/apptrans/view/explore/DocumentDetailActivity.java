/*
 * Loads every file of one category through FileSearchModel, fills the documents list and shows it
 * with ManagerFileAdapter. Selection is kept in two places that must agree: each document's select
 * flag and selectedItems, which maps list position to file id. toggle keeps them in step, and the
 * adapter changes them through selectAll and the onSelectEvent callback. The bottom menu's delete
 * and share act on selectedItems, and both leave select mode afterwards. Delete also reloads the
 * list.
 */
package com.zenrivio.apptrans.view.explore;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.ManagerFileAdapter;
import com.zenrivio.apptrans.cmodel.file.CFileModel;
import com.zenrivio.apptrans.eventbus.DeletedDoc;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.model.file.FileSearchModel;
import com.zenrivio.apptrans.play.PlayModel;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.SelectViewEventType;
import com.zenrivio.apptrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.apptrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The documents of one kind (extra document_category: word, excel, ppt, txt, pdf, epub or zip),
 * newest first. A tap opens one; in select mode they can be deleted or shared.
 */
public class DocumentDetailActivity extends ExploreBaseActivity {
    /**
     * Refilled in place by loadData, and the adapter is told through notify calls, so this list
     * object is never replaced.
     */
    private final List<FileMetaViewData> documents = new ArrayList<>();
    /**
     * Position to path, as ManagerFileAdapter fills it.
     */
    private final Map<Integer, String> selectedItems = new HashMap<>();
    private ManagerFileAdapter adapter;
    private String category;
    private boolean selectMode;
    private SwipeRefreshLayout refresh;
    private TextView noData;
    private TextView selectedCount;
    private TextView selectAll;
    private Group groupNoSelect;
    private Group groupSelect;
    private View selectButton;
    private BottomSelectedMenuGridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_apk_activity);
        // The same string is sent as the search type in loadData.
        category = getIntent().getStringExtra("document_category");
        ((TextView) findViewById(R.id.title)).setText(category.toUpperCase(Locale.ROOT));
        refresh = findViewById(R.id.refresh);
        noData = findViewById(R.id.tv_no_data);
        selectedCount = findViewById(R.id.selected_count);
        selectAll = findViewById(R.id.select_all);
        groupNoSelect = findViewById(R.id.group_top_noselect);
        groupSelect = findViewById(R.id.group_top_select);
        selectButton = findViewById(R.id.select);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        // Rename and move are turned off; the callback below handles only delete, share and
        // cancel.
        gridView.setRenameEnable(false);
        gridView.setMoveFileEnable(false);
        RecyclerView list = findViewById(R.id.apk_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ManagerFileAdapter(this, documents, selectedItems, this::onSelectEvent);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // -1 means the tap hit no row.
                if (position < 0) {
                    return;
                }
                if (selectMode) {
                    toggle(position);
                } else {
                    new PlayModel().play(DocumentDetailActivity.this, documents.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        selectButton.setOnClickListener(v -> setSelectMode(true));
        findViewById(R.id.cancel_select).setOnClickListener(v -> setSelectMode(false));
        // Acts as a toggle: with 3 of 5 selected it selects all, and with 5 of 5 it clears all.
        // changeCount's label follows the same test.
        selectAll.setOnClickListener(v -> adapter.selectAll(selectedItems.size() < documents.size()));
        // Pull to refresh is disabled in select mode by setSelectMode, because a reload rebuilds
        // the list and the position keys in selectedItems would then point at other rows.
        refresh.setOnRefreshListener(this::loadData);
        gridView.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // For each key of selectedItems, delete(key) sends that key's file id to
                // CFileModel. complete then notifies other screens and reloads.
                new DeleteAsync(DocumentDetailActivity.this, selectedItems) {
                    @Override
                    public void deleteConfirm() {
                    }

                    @Override
                    public void delete(int key) {
                        DeleteRequestModel model = new DeleteRequestModel();
                        model.setId(selectedItems.get(key));
                        new CFileModel().delete(model);
                    }

                    @Override
                    public void complete() {
                        // DocumentActivity counts the kinds again.
                        EventBusSendMsg.post(new DeletedDoc());
                        // Select mode ends before the reload, so the selection is cleared while
                        // the old positions still match the rows.
                        setSelectMode(false);
                        loadData();
                    }
                }.ensureDelete();
            }

            @Override
            public void share() {
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : selectedItems.values()) {
                    // The selected values are file ids used as paths; getPathUri turns each into a
                    // shareable URI.
                    uris.add(getPathUri(path));
                }
                // The URIs are collected first, because leaving select mode deselects everything.
                setSelectMode(false);
                baseShare(uris);
            }

            @Override
            public void cancel() {
                setSelectMode(false);
            }
        });
        loadData();
    }

    private void loadData() {
        showLoadingDialog();
        FileSearchData search = new FileSearchData();
        search.setType(category);
        // Start 0 and count Integer.MAX_VALUE ask for every file of the kind in one request, with
        // no paging.
        search.setStart("0");
        search.setCount(String.valueOf(Integer.MAX_VALUE));
        // search is the input, the middle lambda maps it to the result list, and the last lambda
        // rebuilds the list from it.
        new RxJavaUtil<List<FileMetaData>>().syncRun(search, s -> new FileSearchModel().searchSync(s).getDatas(), files -> {
            // Cleared first so a refresh replaces the rows instead of adding duplicates.
            documents.clear();
            for (FileMetaData file : files) {
                FileMetaViewData document = new FileMetaViewData();
                document.setFileId(file.getFileId());
                document.setName(file.getFileName());
                document.setSize(file.getSize());
                document.setCreateTime(file.getCreateTime());
                documents.add(document);
            }
            adapter.notifyDataSetChanged();
            noData.setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
            // Ends both the swipe spinner and the loading overlay, whichever one started this
            // load.
            refresh.setRefreshing(false);
            stopLoadingDialog();
        });
    }

    /**
     * Called by the adapter. changeToSelectPattern enters select mode and selects the row it
     * names. Every event refreshes the count. It always returns true.
     */
    private Boolean onSelectEvent(SelectViewEvent event) {
        if (event.type == SelectViewEventType.changeToSelectPattern) {
            setSelectMode(true);
            toggle(event.position);
        }
        changeCount();
        return true;
    }

    /**
     * Flips the row's flag and mirrors it in selectedItems: a selected row adds position to file
     * id, a deselected one removes its key. Only that row is redrawn.
     */
    private void toggle(int position) {
        FileMetaViewData document = documents.get(position);
        document.setSelect(!document.isSelect());
        if (document.isSelect()) {
            selectedItems.put(position, document.getFileId());
        } else {
            selectedItems.remove(position);
        }
        adapter.notifyItemChanged(position);
        changeCount();
    }

    private void changeCount() {
        selectedCount.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        // With no documents both sizes are 0, so the non-empty check keeps the label at "select
        // all".
        selectAll.setText(!documents.isEmpty() && selectedItems.size() == documents.size() ? R.string.deselect_all : R.string.select_all);
        // The bottom menu shows only while at least one item is selected.
        gridView.setVisibility(selectedItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setSelectMode(boolean on) {
        selectMode = on;
        if (!on) {
            // Selection is cleared before the rows leave the select look, so no stale flags remain
            // for the next select mode.
            adapter.selectAll(false);
        }
        adapter.changeToSelect(on);
        refresh.setEnabled(!on);
        groupNoSelect.setVisibility(on ? View.GONE : View.VISIBLE);
        selectButton.setVisibility(on ? View.GONE : View.VISIBLE);
        groupSelect.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode and only then closes the screen.
        if (selectMode) {
            setSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
