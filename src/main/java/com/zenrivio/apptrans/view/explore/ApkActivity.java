/*
 * Lists apps as APK entries from CApkModel through MediaPresenter and lets the user select entries
 * to uninstall, share or send them. The presenter delivers results to list(), which turns
 * AppMetaData into AppMetaViewData, sorts them and fills appMetaViewDatas, the list ApkAdapter
 * renders. The selection lives in apkListTemp alongside each row's select flag, and
 * currentPageState switches the toolbar between normal and select mode. Uninstalling a selection
 * is a chain: deleteApk stores the package name in preferences, and onActivityResult reads it
 * back, updates both lists and starts the next uninstall until apkListTempPosition reaches the
 * end.
 */
package com.zenrivio.apptrans.view.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.ApkAdapter;
import com.zenrivio.apptrans.cmodel.apk.ApkTransEntity;
import com.zenrivio.apptrans.cmodel.apk.CApkModel;
import com.zenrivio.apptrans.cmodel.common.ICMediaModel;
import com.zenrivio.apptrans.model.apk.ApkInstallOrUnInstall;
import com.zenrivio.apptrans.presenter.MediaPresenter;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.SystemUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.viewinterface.IMediaView;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.manager.AppMetaViewData;
import com.zenrivio.apptrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.apptrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.protocol.AppMetaData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApkActivity extends ExploreBaseActivity implements IMediaView<String, List<AppMetaData>> {

    private static final String TAG = PhotoAlbumActivity.class.getName();
    protected MediaPresenter<ApkActivity> presenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ApkAdapter apkAdapter;
    private TextView tvNoApk;
    private RecyclerView albumRecyleView;
    private Context mContext;
    /**
     * Select mode makes taps toggle rows, blocks pull-to-refresh and makes Back leave select mode
     * instead of closing the page.
     */
    private ManagerViewPageState currentPageState = ManagerViewPageState.Normal;
    private ImageButton tvChangeToSelectState;
    private TextView selectedCountTV;
    private GridLayoutManager layoutManager;
    private TextView tvCancelSelectState;
    private TextView selectAll;
    private Group groupNoSelect;
    private Group groupSelect;
    private BottomSelectedMenuGridView gridView;
    /**
     * The adapter holds this same list, so every change to it is followed by a notify call on
     * apkAdapter.
     */
    private List<AppMetaViewData> appMetaViewDatas;
    private ImageButton ibReturn;
    /**
     * True from loadData until list() delivers, so a pull-to-refresh during loading is ignored.
     */
    private boolean loading;
    private ICMediaModel<List<AppMetaData>> mediaModel;
    private TextView title;
    private Guideline guide;
    private PopSwitch popSwitch;
    private ImageView ivArrow;
    private View viewTitleBg;
    private CheckConnectCode checkConnectCode;
    /**
     * Selected entries in the order they were chosen; share, send and uninstall all work from this
     * list.
     */
    private List<AppMetaViewData> apkListTemp = new ArrayList<>();
    /**
     * Index in apkListTemp of the next package to uninstall; it only advances when an uninstall
     * left the app installed, so those entries stay in the list behind it.
     */
    private int apkListTempPosition = 0;
    /**
     * Running total of the sizes added by getTransList.
     */
    private long selectFileSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_apk_activity);
        // initData must run first because initView builds the adapter on appMetaViewDatas and
        // mContext, and loadData needs the adapter and selectedCountTV that initView creates.
        initData();
        initView();
        loadData();
    }

    private void initData() {
        presenter = new MediaPresenter<>(this);
        presenter.attachView(this);
        mContext = this;
        mediaModel = new CApkModel();
        appMetaViewDatas = new ArrayList<AppMetaViewData>();
    }

    private void loadData() {
        super.showLoadingDialog();
        // Old rows and selections are dropped before the request, since list() appends to
        // appMetaViewDatas rather than replacing it.
        clearViewData();
        presenter.setModel(mediaModel);
        loading = true;
        presenter.list(null);
    }

    private void clearViewData() {
        apkListTemp.clear();
        appMetaViewDatas.clear();
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        apkAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The package name saved by deleteApk before the uninstall started; the result code is not
        // checked, only whether the app is still installed.
        String packageName = SavePreference.getStr(this, "packageNameTemp");
        // Example: selected [A, B, C], position 0. A is removed, so it leaves both lists and B,
        // now at position 0, is next. If B is kept, the position becomes 1 and C is next; when C
        // goes the list is [B] with position 1, so the chain ends and B stays selected.
        if (!SystemUtils.isAppExist(this, packageName)) {
            for (int i = 0; i < apkListTemp.size(); i++) {
                if (apkListTemp.get(i).getPackageName().equals(packageName)) {
                    apkListTemp.remove(apkListTemp.get(i));
                    break;
                }
            }
            for (int i = 0; i < appMetaViewDatas.size(); i++) {
                if (appMetaViewDatas.get(i).getPackageName().equals(packageName)) {
                    apkAdapter.removeData(i);
                    break;
                }
            }
        } else {
            apkListTempPosition += 1;
        }
        // Once every selected app is gone the page drops back to normal mode.
        if (apkListTemp != null && apkListTemp.size() == 0) {
            changeToNormal();
        }
        // Continues with the next pending package; when the position has reached the end of the
        // list the chain stops.
        if (apkListTemp != null && apkListTemp.size() > apkListTempPosition) {
            deleteApk(apkListTemp.get(apkListTempPosition).getPackageName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettachView();
        presenter = null;
    }

    public void initView() {
        swipeRefreshLayout = findViewById(R.id.refresh);
        albumRecyleView = findViewById(R.id.apk_list);
        tvNoApk = findViewById(R.id.tv_no_data);
        tvChangeToSelectState = findViewById(R.id.select);
        ibReturn = findViewById(R.id.back);
        groupNoSelect = findViewById(R.id.group_top_noselect);
        selectedCountTV = findViewById(R.id.selected_count);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        groupSelect = findViewById(R.id.group_top_select);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        // The callback below handles only delete, cancel and share; rename and move are turned off
        // in the menu.
        gridView.setRenameEnable(false);
        gridView.setMoveFileEnable(false);
        checkConnectCode = new CheckConnectCode(this);
        title = findViewById(R.id.title);
        title.setText(getString(R.string.apk_apk));
        guide = findViewById(R.id.guide_top_group);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        setRecyleviewLayoutManager();
        setListener();
    }

    private void setRecyleviewLayoutManager() {
        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(mContext, 1);
        albumRecyleView.setLayoutManager(layoutManager);
        apkAdapter = new ApkAdapter(mContext, appMetaViewDatas,
                viewEvent -> onSelectEvent(viewEvent));
        albumRecyleView.setAdapter(apkAdapter);
        ((SimpleItemAnimator) albumRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Handles the adapter's select event by toggling the row at that position and switching to
     * select mode; it always returns true.
     */
    private Boolean onSelectEvent(SelectViewEvent viewEvent) {
        selectedPatternItemClick(viewEvent.position);
        changeToSelect();
        return true;
    }

    private void setListener() {
        gridView.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // Starts the uninstall chain at the first selected entry; onActivityResult carries
                // it through the rest.
                if (apkListTemp.size() == 0) return;
                apkListTempPosition = 0;
                deleteApk(apkListTemp.get(0).getPackageName());
            }

            @Override
            public void cancel() {
                changeToNormal();
            }

            @Override
            public void share() {
                // One URI per selected entry's url, built before getTransList clears the
                // selection.
                ArrayList uris = new ArrayList<>();
                for (int i = 0; i < apkListTemp.size(); i++) {
                    AppMetaViewData appMetaViewData = apkListTemp.get(i);
                    uris.add(getPathUri(appMetaViewData.getUrl()));

                }
                // Its return value is not used here; the call clears the selection and adds the
                // selected sizes to selectFileSize before sharing.
                getTransList();
                ApkActivity.super.baseShare(uris);
            }
        });
        this.swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh only runs when idle and in normal mode; otherwise the spinner is stopped
            // at once.
            if (!loading && ManagerViewPageState.Select != currentPageState) {
                resetLoading(true);
                loadData();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        albumRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, albumRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means no row was under the touch.
                if (position < 0) return;
                // In normal mode taps do nothing; selection starts through the adapter's select
                // event or the select button.
                if (currentPageState == ManagerViewPageState.Select) {
                    selectedPatternItemClick(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        tvCancelSelectState.setOnClickListener(view -> changeToNormal());
        selectAll.setOnClickListener(view -> {
            // The tag holds the all-selected state and is set to false on first use, because
            // selectAll() unboxes it and a null tag would throw.
            if (selectAll.getTag() == null)
                selectAll.setTag(false);
            selectAll();
            // After selectAll() runs changeCount(), the tag is true only when every row is
            // selected, so the label offers the opposite action.
            selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            if ((Boolean) selectAll.getTag()) {
            } else {
            }
        });
        ibReturn.setOnClickListener(view -> finish());
        tvChangeToSelectState.setOnClickListener(view -> {
            // Shows the current selection count before switching to select mode.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(apkListTemp.size())));
            changeToSelect();
        });
        viewTitleBg.setOnClickListener(view -> {
            try {
                // A new popup is built on each tap; any failure while showing it is only logged.
                popSwitch = new PopSwitch(ApkActivity.this);
                popSwitch.showPop(guide, "apk", ivArrow);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }
        });
    }

    /**
     * Saves the package name under "packageNameTemp" before starting the uninstall so
     * onActivityResult can tell which app it concerns; nothing happens when no entry is selected.
     */
    private void deleteApk(String packageName) {
        if (apkListTemp != null) {
            if (apkListTemp.size() > 0) {
                try {
                    SavePreference.save(ApkActivity.this, "packageNameTemp", packageName);
                    new ApkInstallOrUnInstall().uninstallCallback(ApkActivity.this, packageName);
                } catch (Exception e) {
                    LogMessagerUtil.logERROR(TAG, "uninstall app ex:" + e.getMessage());
                }
            }
        }
    }

    private void changeToNormal() {
        currentPageState = ManagerViewPageState.Normal;
        // Clears apkListTemp and every row's flag before the adapter leaves select mode.
        setNoSelect();
        apkAdapter.changeToSelect(false);
        groupNoSelect.setVisibility(View.VISIBLE);
        groupSelect.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
        // With no apps there is nothing to select, so the select button is hidden.
        if (appMetaViewDatas == null || appMetaViewDatas.size() == 0) {
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
        }
    }

    private void setNoSelect() {
        apkListTemp.clear();
        selectAll.setTag(false);
        selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        for (AppMetaViewData appMetaViewData : appMetaViewDatas) {
            appMetaViewData.setSelect(false);
        }
    }

    /**
     * Leaves the selection untouched; the bottom menu is shown separately by changeCount once
     * something is selected.
     */
    private void changeToSelect() {
        currentPageState = ManagerViewPageState.Select;
        apkAdapter.changeToSelect(true);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
        groupNoSelect.setVisibility(View.GONE);
        groupSelect.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps the loading flag and the refresh spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    private void selectAll() {
        if (appMetaViewDatas == null) {
            return;
        }
        apkListTemp.clear();
        // The tag says whether all rows are selected now, so it is inverted: false selects every
        // row, true clears them. Example: 3 rows and tag false put all 3 into apkListTemp, and
        // changeCount then sets the tag to true.
        boolean isSelectAll = !(Boolean) selectAll.getTag();
        for (int i = 0; i < appMetaViewDatas.size(); i++) {
            AppMetaViewData appMetaViewData = appMetaViewDatas.get(i);
            appMetaViewData.setSelect(isSelectAll);
            if (isSelectAll) {
                apkListTemp.add(appMetaViewData);
            }
        }
        apkAdapter.notifyItemRangeChanged(0, appMetaViewDatas.size());
        changeCount();
    }

    private void changeCount() {
        // The bottom menu is shown only while at least one entry is selected.
        if (apkListTemp.size() == 0 || appMetaViewDatas.size() <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1)
                layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);// 如果最后一个可见项是最后一项，滚动到最底部
        }
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(apkListTemp.size())));

        // An empty list never counts as all selected.
        if (appMetaViewDatas.size() == apkListTemp.size() && apkListTemp.size() != 0) {
            selectAll.setTag(true);
        } else {
            selectAll.setTag(false);
        }
        selectAll.setText((Boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }

    private void selectedPatternItemClick(int position) {
        AppMetaViewData appMetaViewData = appMetaViewDatas.get(position);
        boolean isSelect = appMetaViewData.isSelect();
        // A selected row is taken out of apkListTemp and an unselected one is appended, then the
        // row's flag is flipped.
        if (isSelect) {
            for (int i = 0; i < apkListTemp.size(); i++) {
                // Matching is by package name, not by object.
                if (apkListTemp.get(i).getPackageName().equals(appMetaViewData.getPackageName())) {
                    apkListTemp.remove(i);
                    break;
                }
            }
        } else {
            apkListTemp.add(appMetaViewData);
        }
        appMetaViewData.setSelect(!isSelect);
        apkAdapter.notifyItemChanged(position);// 更新选择状态
        changeCount();
    }


    /**
     * An empty result shows the no-data text and forces normal mode, which also hides the select
     * button.
     */
    private void showNoData() {
        if (appMetaViewDatas == null || appMetaViewDatas.size() == 0) {
            tvNoApk.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            changeToNormal();
        } else {
            tvNoApk.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * IMediaView callbacks this page does not use are left empty.
     */
    @Override
    public void delete() {

    }

    @Override
    public void transfer() {

    }


    @Override
    public void albumList(String data) {

    }


    @Override
    public void list(List<AppMetaData> appMetaDatas) {
        // A null result skips the rebuild but still ends loading below.
        if (appMetaDatas != null) {
            for (AppMetaData appMetaData : appMetaDatas) {
                AppMetaViewData appMetaViewData = new AppMetaViewData();
                appMetaViewData.setName(appMetaData.getName());
                appMetaViewData.setPackageName(appMetaData.getPackageName());
                appMetaViewData.setUrl(appMetaData.getUrl());
                appMetaViewData.setVersionName(appMetaData.getVersionName());
                appMetaViewData.setSize(appMetaData.getSize());
                appMetaViewDatas.add(appMetaViewData);
            }
            // The presenter's list is emptied once its entries are copied.
            appMetaDatas.clear();
            // Rows are ordered by the key StringUtils.getFirstSpell gives for each name.
            Collections.sort(appMetaViewDatas, (t1, t2) -> {
                String a = StringUtils.getFirstSpell(t1.getName());
                String b = StringUtils.getFirstSpell(t2.getName());
                return a.compareTo(b);
            });
            List<AppMetaViewData> otherList = new ArrayList<>();
            // Every name whose first char is above 128 is then moved to the end, keeping its
            // sorted order; e.g. sorted [Bee, Äx, Cat] becomes [Bee, Cat, Äx].
            for (int i = 0; i < appMetaViewDatas.size(); i++) {
                char first = appMetaViewDatas.get(i).getName().toCharArray()[0];
                if (first > 128) {
                    otherList.add(appMetaViewDatas.get(i));
                    appMetaViewDatas.remove(appMetaViewDatas.get(i));
                    // Steps back after a removal because the next element has shifted into index
                    // i.
                    i--;
                }
            }
            appMetaViewDatas.addAll(otherList);
            apkAdapter.notifyDataSetChanged();
        }
        resetLoading(false);
        loading = false;
        showNoData();
        super.stopLoadingDialog();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in select mode only leaves select mode; otherwise normal handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPageState == ManagerViewPageState.Select) {
                changeToNormal();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void sendFiles() {
        List<String> transList = getTransList();
        // Null means nothing is selected, so nothing is sent.
        if (transList == null) return;
        super.send(transList, "apk");
    }

    /**
     * Turns each selected entry into JSON for an ApkTransEntity named after the app with ".apk"
     * appended and pointing at its url, e.g. name "Notes" gives "Notes.apk". It then clears every
     * row's flag and apkListTemp, so a second call returns null.
     */
    private List<String> getTransList() {
        if (apkListTemp == null || apkListTemp.size() == 0) return null;
        List<String> listapkTrans = new ArrayList<>();
        Gson gson = new Gson();
        for (AppMetaViewData viewData : apkListTemp) {
            ApkTransEntity transEntity = new ApkTransEntity(viewData.getName() + ".apk", viewData.getUrl());
            String transJson = gson.toJson(transEntity);
            listapkTrans.add(transJson);
            selectFileSize += viewData.getSize();
        }

        for (int i = 0; i < appMetaViewDatas.size(); i++) {
            AppMetaViewData appMetaViewData = appMetaViewDatas.get(i);
            appMetaViewData.setSelect(false);
        }
        apkAdapter.notifyItemRangeChanged(0, appMetaViewDatas.size());
        apkListTemp.clear();
        changeCount();
        return listapkTrans;
    }

}
