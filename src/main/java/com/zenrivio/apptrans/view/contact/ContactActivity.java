/*
 * Shows the device's contacts in a list sorted by first spelling, lets the user select rows and
 * then delete them, share them as a vCard file or send them, and keeps a sticky letter header and
 * an alphabetic index in step with scrolling. onCreate builds the views and listeners, then asks
 * for the contact permissions. Once they are granted, loadData asks MediaPresenter, backed by
 * CContactModel, for pages of 100, and each reply arrives in list(), which converts, merges, sorts
 * and rebinds the rows. The shared state is contactViewBeans (the adapter's rows), selectedItems
 * (row position to id), the loading flag that gates refresh and paging, and currentPageState.
 * Every selection change ends in changeCount, which updates the bottom menu, the count label and
 * the select-all tag.
 */
package com.zenrivio.apptrans.view.contact;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.ContactAdapter;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.cmodel.common.ICMediaModel;
import com.zenrivio.apptrans.cmodel.contact.CContactModel;
import com.zenrivio.apptrans.model.contact.ContactVCF;
import com.zenrivio.apptrans.presenter.MediaPresenter;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.explore.CheckConnectCode;
import com.zenrivio.apptrans.view.explore.ExploreBaseActivity;
import com.zenrivio.apptrans.view.explore.PopSwitch;
import com.zenrivio.apptrans.view.viewinterface.IMediaView;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.apptrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.apptrans.viewmodel.manager.ManagerViewPageState;
import com.zenrivio.apptrans.widget.ContactAlphabeticIndexView;
import com.zenrivio.apptrans.widget.ToastUIView;
import com.zenrivio.apptrans.widget.bottommenu.BottomSelectedMenuGridView;
import com.zenrivio.protocol.BucketResponseData;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactActivity extends ExploreBaseActivity implements IMediaView<Collection<BucketResponseData>, List<ContactBean>> {
    /**
     * Normal or Select; Select blocks pull-to-refresh, makes row taps toggle selection instead of
     * opening the contact, and makes the back key leave Select mode instead of closing the screen.
     */
    private ManagerViewPageState currentPageState = ManagerViewPageState.Normal;
    private RxPermissions rxPermissions;
    private ImageView ivArrow;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Map<String, String> idtoUlrMap = new HashMap<String, String>();
    /**
     * Maps list position to the contact id as a string; list() keys it again after each sort.
     * Every bulk action and every exit from select mode clears it.
     */
    private Map<Integer, String> selectedItems = new HashMap<Integer, String>();
    private TextView selectAll;
    private ImageButton tvChangeToSelectState;
    private Group groupNoSelect;
    private Group groupSelect;
    private TextView tvCancelSelectState;
    private TextView title;
    private TextView selectedCountTV;
    private Guideline guide;
    private View viewTitleBg;

    protected MediaPresenter presenter;
    private ListView listView;

    private List<ContactBean> contactViewBeans = new ArrayList<>();
    private ContactAdapter contactAdapter;
    private ICMediaModel mediaModel;
    /**
     * Set true just before each presenter.list request and cleared by resetLoading(false) at the
     * end of list(); swipe refresh and end-of-list paging both check it so they don't start a
     * request while one is pending.
     */
    private boolean loading;
    private BottomSelectedMenuGridView gridView;
    private ContactAlphabeticIndexView alphabeticIndexView;
    private TextView titleView;
    /**
     * Lets onScroll skip its work, including the paging check, while the first visible row stays
     * the same.
     */
    private int previousFirstVisibleItem;
    private TextView noContact;
    private ImageButton ibReturn;
    private PopSwitch popSwitch;
    private CheckConnectCode checkConnectCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initView();
        initListener();
        initData();
        openPermission();

    }

    private void initData() {
        presenter = new MediaPresenter(this);
        // Attaching this activity as the view is what routes presenter replies back into list().
        presenter.attachView(this);
        // Must stay a CContactModel, since deleteContact and getContactViewBean are reached by
        // casting this field.
        mediaModel = new CContactModel();
        rxPermissions = new RxPermissions(this);
    }

    private void initView() {
        alphabeticIndexView = findViewById(R.id.contact_alphabetic_index_view);
        alphabeticIndexView.setCenterLetter(findViewById(R.id.center_letter));
        titleView = findViewById(R.id.title_view);
        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_selected_text, R.color.color_delete_disable);
        noContact = findViewById(R.id.tv_no_contact);
        tvChangeToSelectState = findViewById(R.id.select);
        ibReturn = findViewById(R.id.back);
        groupNoSelect = findViewById(R.id.group_top_noselect);
        title = findViewById(R.id.title);
        title.setText(R.string.pop_select_category_contact);
        selectedCountTV = findViewById(R.id.selected_count);
        selectAll = findViewById(R.id.select_all);
        tvCancelSelectState = findViewById(R.id.cancel_select);
        groupSelect = findViewById(R.id.group_top_select);
        // The order is fixed by the sort in list(), so the sort control is hidden.
        findViewById(R.id.sort).setVisibility(View.GONE);
        guide = findViewById(R.id.guide_top_group);
        ivArrow = findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        gridView = findViewById(R.id.include_bottomgroup_selected);
        // Only delete and share are wired in the menu callback below, so rename and move are
        // switched off.
        gridView.setRenameEnable(false);
        gridView.setMoveFileEnable(false);

        listView = findViewById(R.id.list_view);
        checkConnectCode = new CheckConnectCode(this);
    }

    /**
     * Full reload from position 0; later pages are requested by the scroll listener with start set
     * to the current row count.
     */
    private void loadData() {
        super.showLoadingDialog();
        clearViewData();
        // The model is set again on every reload, before the request goes out.
        presenter.setModel(mediaModel);
        PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
        pageQueryRequestModel.setStart("" + 0);
        pageQueryRequestModel.setCount("" + 100);
        loading = true;
        presenter.list(pageQueryRequestModel);
    }


    /**
     * Clears the row list in place; the field keeps the same list object that was handed to the
     * adapter, so the adapter is never rebuilt. The select button stays hidden until showNoContact
     * shows it again.
     */
    private void clearViewData() {
        tvChangeToSelectState.setVisibility(View.GONE);
        contactViewBeans.clear();
        idtoUlrMap.clear();
    }

    private void initListener() {

        // A refresh is ignored while a request is pending or in Select mode; setRefreshing(false)
        // then stops the spinner the gesture started. Otherwise the spinner stays on until list()
        // calls resetLoading(false).
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (!loading && ManagerViewPageState.Select != currentPageState) {
                resetLoading(true);
                loadData();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        gridView.setCallBack(new BottomSelectedMenuGridView.CallBack() {
            @Override
            public void delete() {
                // DeleteAsync is handed the selection map; delete(key) gets a map key, a row
                // position.
                new DeleteAsync(ContactActivity.this, selectedItems) {
                    @Override
                    public void deleteConfirm() {
                    }

                    @Override
                    public void delete(int key) {
                        String keyId = selectedItems.get(key);
                        ContactBean beanToRemove = null;
                        // The row is found by id rather than by the key's position, because each
                        // removal shifts later rows. For example, with positions 2 and 5 selected,
                        // removing row 2 moves the other bean to index 4, but the id lookup still
                        // finds it.
                        beanToRemove = removeViewData(keyId);
                        if (beanToRemove == null) return;
                        // By this point the row is already out of the view list. A false result
                        // from deleteContact only shows a toast naming the contact.
                        if (!((CContactModel) mediaModel).deleteContact(beanToRemove.getId() + "", beanToRemove.getRowContactId() + "")) {
                            Toast.makeText(ContactActivity.this, getString(R.string.pop_select_category_contact) + " \"" + beanToRemove.getDisplayname().getValue() + "\" " + getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void complete() {
                        // updateViewAferDelete empties the selection and reloads if no rows are
                        // left; changeCount then hides the bottom menu because the selection is
                        // empty.
                        updateViewAferDelete();
                        changeCount();
                    }
                }.ensureDelete();

            }

            @Override
            public void share() {
                shareVCF();
            }
        });

        // Scans from the top for the first row whose first-spelling letter matches the tapped
        // letter. Because rows are sorted by that spelling, this is the start of the section. Rows
        // with an empty spelling are skipped.
        alphabeticIndexView.setCallBack(letter -> {
            for (int i = 0; i < contactViewBeans.size(); i++) {
                ContactBean bean = contactViewBeans.get(i);
                if (TextUtils.isEmpty(StringUtils.getFirstSpell(bean.getDisplayname().getValue()))) {
                    continue;
                }
                char a = StringUtils.getFirstSpell(bean.getDisplayname().getValue()).charAt(0);
                // Maps the same way onScroll does, so the index and the header agree. For example,
                // lowercase 'a' (97) is above 'Z' (90) and becomes '#', and so does a digit.
                if (a < 'A' || a > 'Z') {
                    a = '#';
                }
                if (letter == a) {
                    listView.smoothScrollToPositionFromTop(i, 0);
                    return;
                }
            }
        });

        viewTitleBg.setOnClickListener(view -> {
            try {
                // A new popup is built on each tap; exceptions are logged so a failing popup
                // doesn't end the activity.
                popSwitch = new PopSwitch(ContactActivity.this);
                popSwitch.showPop(guide, "contact", ivArrow);
            } catch (Exception e) {
                e.printStackTrace();
                LogMessagerUtil.error(getClass(), e.getMessage());
            }
        });
        tvCancelSelectState.setOnClickListener(view -> {
            cancelSelect();
        });
        selectAll.setOnClickListener(view -> {
            // Defaults to false if changeCount or setNoSelect hasn't set the tag yet, so the
            // boolean casts below don't fail on null.
            if (selectAll.getTag() == null) {
                selectAll.setTag(false);
            }
            // selectAll() reads the tag as the current state and inverts it; the changeCount call
            // inside it rewrites the tag, and the label below is taken from that result.
            selectAll();
            selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
            if ((boolean) selectAll.getTag()) {
            } else {
            }
        });
        ibReturn.setOnClickListener(view -> {
            finish();
        });
        tvChangeToSelectState.setOnClickListener(view -> {
            // The count label is refreshed before entering Select mode, since that doesn't call
            // changeCount.
            selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
            changeToSelectUi();
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (previousFirstVisibleItem == firstVisibleItem) {
                    return;
                }
                previousFirstVisibleItem = firstVisibleItem;
                // The header letter is read from the first visible row's R.id.title view, so the
                // adapter's row layout must provide that TextView.
                View v = listView.getChildAt(0);
                if (contactViewBeans.size() > 0 && v != null) {
                    String letter = ((TextView) v.findViewById(R.id.title)).getText().toString();
                    if (TextUtils.isEmpty(letter)) {
                        return;
                    }
                    char a = letter.charAt(0);
                    if (a < 'A' || a > 'Z') {
                        a = '#';
                    }
                    // The index is moved only when its highlighted letter differs, and the sticky
                    // header shows the row's full title text.
                    if (alphabeticIndexView.getSelectChar() != a) {
                        alphabeticIndexView.scrollLetterTo(a);
                    }
                    titleView.setText(letter);
                }

                // Reached the end of the list: fetch the next page
                if (contactViewBeans.size() > 0 && listView.getLastVisiblePosition() == contactViewBeans.size() - 1 && !loading) {
                    // Fires when the last loaded row is visible. The next page starts at
                    // totalItemCount; for example, after a first page of 100 rows, start is "100".
                    showLoadingDialog();
                    PageQueryRequestModel pageQueryRequestModel = new PageQueryRequestModel();
                    pageQueryRequestModel.setStart(String.valueOf(totalItemCount));
                    pageQueryRequestModel.setCount(String.valueOf(100));
                    loading = true;
                    presenter.list(pageQueryRequestModel);
                }
            }
        });
    }

    /**
     * getTransIds both collects the selected ids and clears the selection. The vCard file is built
     * through RxJavaUtil and shared only if a path comes back and the file exists. The dialog is
     * dismissed in either case.
     */
    private void shareVCF() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.create_vcf_waiting));
        progressDialog.show();
        RxJavaUtil<List<String>> rxJavaUtil = new RxJavaUtil<>();
        List<String> transIds = getTransIds();
        // The lambda ignores its ids argument and uses the captured transIds, which is the same
        // list.
        rxJavaUtil.syncRun(transIds, ids -> new ContactVCF().getVcardFile(transIds), vcfFile -> {
            progressDialog.dismiss();
            if (TextUtils.isEmpty(vcfFile)) {
                return;
            }
            // An empty path or a missing file ends the share silently, with no message.
            if (!new File(vcfFile).exists()) return;
            shareVCFFile(vcfFile);
        });


    }

    private void shareVCFFile(String vcfFile) {
        ArrayList<Uri> uris = new ArrayList<>();
        // getPathUri and baseShare come from ExploreBaseActivity; here one Uri goes into the
        // share.
        uris.add(getPathUri(vcfFile));
        baseShare(uris);
    }

    /**
     * Returns null with no selection. Otherwise it collects the ids of selected rows that are
     * still in the list. As a side effect it unselects each row, clears the map and hides the
     * menu, so one call consumes the selection. Each key must still be a valid index into
     * contactViewBeans.
     */
    private List<String> getTransIds() {
        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        List<String> vcfList = new ArrayList<>();
        for (Integer key : selectedItems.keySet()) {
            String keyId = selectedItems.get(key);
            for (ContactBean v : contactViewBeans) {
                if (("" + v.getId()).equals(keyId)) {
                    vcfList.add(keyId);
                }
            }
            contactViewBeans.get(key).setSelect(false);
            contactAdapter.notifyDataSetChanged();
        }
        selectedItems.clear();
        changeCount();
        return vcfList;
    }

    /**
     * Keeps the flag and the refresh spinner in step.
     */
    private void resetLoading(boolean loading) {
        this.loading = loading;
        swipeRefreshLayout.setRefreshing(loading);
    }

    /**
     * Resets the select-all tag and sets the count to 0 directly. If the deletes emptied the
     * loaded rows, for example all 3 rows of a short list, it reloads from position 0 so any
     * further contacts appear.
     */
    private void updateViewAferDelete() {
        selectedItems.clear();

        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), "0"));

        contactAdapter.notifyDataSetChanged();
        if (contactViewBeans.size() == 0) {
            loadData();
        }
    }

    /**
     * Compares ids as strings and removes only the first match. It returns null for an empty id or
     * no match, and the caller then skips the delete.
     */
    private ContactBean removeViewData(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        ContactBean contactViewBean = null;
        for (int i = 0; i < contactViewBeans.size(); i++) {
            if (id.equals(contactViewBeans.get(i).getId() + "")) {
                contactViewBean = contactViewBeans.remove(i);
                break;
            }
        }
        return contactViewBean;
    }


    /**
     * A tag of true means everything is selected, so the pass deselects. With 3 rows and the tag
     * false, keys 0, 1 and 2 are added, and changeCount then sets the tag true because 3 equals 3.
     */
    private void selectAll() {
        if (contactViewBeans == null) {
            return;
        }
        selectedItems.clear();
        boolean isSelectedAll = !(boolean) selectAll.getTag();
        for (int i = 0; i < contactViewBeans.size(); i++) {
            ContactBean bean = contactViewBeans.get(i);
            bean.setSelect(isSelectedAll);
            if (isSelectedAll) {
                selectedItems.put(i, bean.getId() + "");
            }
        }
        contactAdapter.notifyDataSetChanged();
        changeCount();
    }

    /**
     * Returns to Normal mode and clears the selection through setNoSelect. The bottom menu is
     * hidden directly rather than through changeCount.
     */
    private void cancelSelect() {
        currentPageState = ManagerViewPageState.Normal;
        contactAdapter.changeToSelect(false);
        setNoSelect();
        groupNoSelect.setVisibility(View.VISIBLE);
        groupSelect.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        ivArrow.setVisibility(View.VISIBLE);
        tvChangeToSelectState.setVisibility(View.VISIBLE);
    }

    /**
     * Clears both the position map and each bean's own flag, so the two don't disagree.
     */
    private void setNoSelect() {
        selectedItems.clear();

        selectAll.setTag(false);
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);

        for (ContactBean bean : contactViewBeans) {
            bean.setSelect(false);
        }
    }

    @Override
    public void list(List<ContactBean> contactBeans) {
        for (ContactBean bean : contactBeans) {
            ContactBean contactViewBean = ((CContactModel) mediaModel).getContactViewBean(bean);
            contactViewBeans.add(contactViewBean);
        }

        // Collections.sort is stable, so rows with equal first spelling keep their load order.
        Collections.sort(contactViewBeans, (contactViewBean, t1) -> StringUtils.getFirstSpell(contactViewBean.getDisplayname().getValue()).compareTo(StringUtils.getFirstSpell(t1.getDisplayname().getValue())));
        // The sort moves loaded rows too, so the selection is keyed again by the rows' new
        // positions.
        selectedItems.clear();
        for (int i = 0; i < contactViewBeans.size(); i++) {
            if (contactViewBeans.get(i).isSelect()) {
                selectedItems.put(i, contactViewBeans.get(i).getId() + "");
            }
        }

        // The first reply builds the adapter and sets the header from the first row; later replies
        // refresh the count and notify the existing adapter.
        if (contactAdapter == null) {
            contactAdapter = new ContactAdapter(this
                    , contactViewBeans
                    , new ContactAdapter.CallBack() {
                @Override
                public boolean onLongCLick(int position) {
                    // A long press toggles the row and switches to Select mode in the same
                    // gesture.
                    selectedPatternItemClick(position);
                    changeToSelectUi();
                    return true;
                }

                @Override
                public void onItemClick(int position) {
                    if (currentPageState == ManagerViewPageState.Select) {
                        selectedPatternItemClick(position);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        try {

                            // Opens the system contact viewer by appending the row's id to the
                            // Contacts content URI; any failure, such as no handler, shows a toast
                            // instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + ((ContactBean) contactAdapter.getItem(position)).getId())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUIView.makeText(ContactActivity.this, getString(R.string.open_contact_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            if (contactViewBeans.size() > 0) {
                titleView.setText(StringUtils.getFirstSpell(contactViewBeans.get(0).getDisplayname().getValue()));
            }
            listView.setAdapter(contactAdapter);
        } else {
            changeCount();
            contactAdapter.notifyDataSetChanged();
        }

        // Clears the loading flag, updates the empty state, and closes the dialog opened by
        // showLoadingDialog in loadData or paging.
        resetLoading(false);
        showNoContact();
        super.stopLoadingDialog();
    }

    /**
     * An empty list forces an exit from Select mode and hides the select button. With rows, the
     * button comes back only outside Select mode.
     */
    private void showNoContact() {
        if (contactViewBeans == null || contactViewBeans.size() == 0) {
            cancelSelect();
            noContact.setVisibility(View.VISIBLE);
            tvChangeToSelectState.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.GONE);

        } else {
            titleView.setVisibility(View.VISIBLE);
            noContact.setVisibility(View.INVISIBLE);
            if (currentPageState != ManagerViewPageState.Select) {
                tvChangeToSelectState.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keys the toggle by row position, the same keying list() rebuilds after each sort.
     */
    private void selectedPatternItemClick(int position) {
        ContactBean clickedBean = contactViewBeans.get(position);
        boolean isSelected = clickedBean.isSelect();
        if (isSelected) {
            selectedItems.remove(position);
        } else {
            selectedItems.put(position, clickedBean.getId() + "");
        }
        clickedBean.setSelect(!isSelected);
        changeCount();
    }

    /**
     * The menu shows only when something is selected and rows exist. If the last row is visible
     * when it appears, the list is scrolled to that row again.
     */
    private void changeCount() {
        if (selectedItems.size() == 0 || contactViewBeans.size() <= 0) {
            gridView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            if (listView.getLastVisiblePosition() == contactViewBeans.size() - 1) {
                listView.smoothScrollToPosition(contactViewBeans.size() - 1);
            }
        }
        selectedCountTV.setText(StringUtils.format(getString(R.string.manager_photo_selected_count), String.valueOf(selectedItems.size())));
        // The tag is true only when the selection count equals a non-zero row count; for example,
        // 5 of 5 selected gives true and the deselect_all label.
        if (contactViewBeans == null || selectedItems.size() != contactViewBeans.size() || contactViewBeans.size() <= 0) {
            selectAll.setTag(false);
        } else {
            selectAll.setTag(true);
        }
        selectAll.setText((boolean) selectAll.getTag() ? R.string.deselect_all : R.string.select_all);
    }


    /**
     * Does nothing without a selection. Otherwise it hands the base class send a single JSON
     * string of the selected beans, typed "contact".
     */
    protected void sendFiles() {
        List<String> transList = getTransList();
        if (transList == null) {
            return;
        }
        super.send(transList, "contact");
    }

    /**
     * Matches getTransIds but collects whole beans and serialises them with FastTransJson into a
     * one-element list. It also consumes the selection: rows are unselected, the map is cleared
     * and the menu is hidden.
     */
    private List<String> getTransList() {

        if (selectedItems == null || selectedItems.size() == 0) {
            return null;
        }
        List<ContactBean> beanList = new ArrayList<ContactBean>();
        for (Integer key : selectedItems.keySet()) {
            String keyId = selectedItems.get(key);

            for (ContactBean v : contactViewBeans) {
                if (("" + v.getId()).equals(keyId)) {
                    beanList.add(v);
                }
            }
            contactViewBeans.get(key).setSelect(false);
            contactAdapter.notifyDataSetChanged();
        }
        String listJson = FastTransJson.toJson(beanList);
        List<String> list = new ArrayList<>();
        list.add(listJson);
        selectedItems.clear();
        changeCount();
        return list;
    }

    /**
     * Leaves the bottom menu to changeCount, which shows it once at least one row is selected.
     */
    private void changeToSelectUi() {
        currentPageState = ManagerViewPageState.Select;
        contactAdapter.changeToSelect(true);
        groupNoSelect.setVisibility(View.GONE);
        groupSelect.setVisibility(View.VISIBLE);
        ivArrow.setVisibility(View.INVISIBLE);
        tvChangeToSelectState.setVisibility(View.INVISIBLE);
    }

    /**
     * Once a refusal has been stored and either permission is still missing, it only shows a toast
     * and never asks again. Otherwise both permissions are requested as one combined result:
     * granted loads data, a denial that still allows a rationale stores the refusal flag, and any
     * other denial does nothing.
     */
    private void openPermission() {

        // This code never clears the flag; when both permissions are granted the check passes and
        // the request below still runs.
        if (SavePreference.getBoolean(this, "RefuseContact") == true) {
            int checkWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            int checkReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            if (checkWritePermission != PackageManager.PERMISSION_GRANTED
                    || checkReadPermission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.please_open_contact, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        rxPermissions
                .requestEachCombined(Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS)
                .subscribe(permission -> {
                    if (permission.granted) {
                        loadData();
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        SavePreference.save(ContactActivity.this, "RefuseContact", true);
                        Toast.makeText(this, getResources().getString(R.string.permission_dialog), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentPageState == ManagerViewPageState.Select) {
            cancelSelect();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This screen uses only list() from the view contract; the album, transfer and delete
     * callbacks do nothing.
     */
    @Override
    public void albumList(Collection<BucketResponseData> buckets) {

    }

    @Override
    public void transfer() {

    }

    @Override
    public void delete() {

    }
}
