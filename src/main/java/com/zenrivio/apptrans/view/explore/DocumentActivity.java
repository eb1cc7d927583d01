/*
 * Lists document categories in a single column, each with an item count, and opens
 * DocumentDetailActivity for a tapped category. DocumentPresenter delivers the categories through
 * showCategroy, which fills the shared list and asks for each count asynchronously. Each count
 * result comes back through showCountAsync, which redraws only that row. A DeletedDoc event
 * requests every count again. onRestart reloads, but rows already shown are not appended twice.
 */
package com.zenrivio.apptrans.view.explore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.DocumentAdapter;
import com.zenrivio.apptrans.eventbus.DeletedDoc;
import com.zenrivio.apptrans.presenter.DocumentPresenter;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.viewinterface.IExploreView;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentActivity extends ExploreBaseActivity implements IExploreView {
    protected DocumentPresenter presenter;
    private RecyclerView exploreRecyleView;
    private DocumentAdapter exploreAdapter;
    private List<ExploreVM> exploreVMs;
    private GridLayoutManager layoutManager;
    private ImageButton back;
    private Context context;
    private ImageView ivArrow;
    private View viewTitleBg;
    private Guideline guide;
    private PopSwitch popSwitch;
    private static final String TAG = DocumentActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView so the presenter and list exist before initView
        // builds the adapter on that list.
        initData();
        setContentView(R.layout.explore_document_activity);
        initView();
        setListener();
        // The loading animation started here is stopped in showCategroy once the presenter
        // delivers categories.
        super.showLoadingDialog();
        presenter.loadData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeletedDoc deletedDoc) {
        // Recounting every row after a delete refreshes the per-category counts. The presenter
        // check skips the work once onDestroy has set it to null.
        if (exploreVMs == null) return;
        if (presenter == null) return;
        for (int i = 0; i < exploreVMs.size(); i++) {
            presenter.getCountAsync(exploreVMs.get(i));
        }
    }

    private void initData() {
        // The application context is used for the adapter, the click listener and the detail
        // Intent, while startActivity is still called on this activity.
        context = MainApplication.getContext();
        presenter = new DocumentPresenter(this);
        presenter.attachView(this);
        exploreVMs = new ArrayList<>();
    }

    private void initView() {
        back = findViewById(R.id.back);
        exploreRecyleView = findViewById(R.id.recyleview);
        guide = findViewById(R.id.guide_top_group);
        ivArrow =  findViewById(R.id.iv_arrow);
        ivArrow.setVisibility(View.VISIBLE);
        viewTitleBg = findViewById(R.id.title_bg);
        setRecyclerViewAdapter();
    }

    private void setListener() {

        viewTitleBg.setOnClickListener(view -> {
            try {
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(guide, "documents", ivArrow);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }
        });
        back.setOnClickListener((view) -> finish());
        exploreRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(context, exploreRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored; otherwise the position indexes exploreVMs, which
                // the adapter renders in order.
                if(position < 0)return;
                ExploreVM exploreVM = exploreVMs.get(position);
                String category = exploreVM.getCategory();
                Intent intent = new Intent();
                intent.setClass(context, DocumentDetailActivity.class);
                // The detail screen receives only the category string, under the key
                // document_category.
                intent.putExtra("document_category", category);
                startActivity(intent);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void setRecyclerViewAdapter() {
        layoutManager = new GridLayoutManager(context, 1);
        exploreRecyleView.setLayoutManager(layoutManager);
        exploreAdapter = new DocumentAdapter(context, exploreVMs);
        exploreRecyleView.setAdapter(exploreAdapter);
        ((SimpleItemAnimator) exploreRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After detaching, the presenter is set to null, and onEvent checks for that null before
        // using it.
        presenter.dettachView();
        presenter = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void showCategroy(List<ExploreVM> exploreVMS) {
        // A non-empty list means the categories are already shown, which is the case when
        // onRestart reloads. The reload then only stops the loading animation instead of appending
        // duplicates.
        if (exploreVMs.size() > 0) {
            super.stopLoadingDialog();
            return;
        }
        exploreVMs.addAll(exploreVMS);
        // Rows are inserted from 0 because the list was empty; for example, 5 categories notify
        // positions 0 to 4. Each row then gets an async count request that reports back through
        // showCountAsync.
        exploreAdapter.notifyItemRangeInserted(0, exploreVMS.size());
        for (ExploreVM exploreVM : exploreVMS) {
            presenter.getCountAsync(exploreVM);
        }
        super.stopLoadingDialog();
    }


    @Override
    public void showCountAsync(ExploreVM exploreVM) {
        if (exploreVM == null)
            return;
        // indexOf finds the row by ExploreVM equality, so the object passed back must match an
        // entry in the list. Change animations are off, so the row redraws without a fade.
        final int index = exploreVMs.indexOf(exploreVM);
        exploreAdapter.notifyItemChanged(index);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading on return goes through showCategroy, which skips adding when rows already
        // exist.
        presenter.loadData();
    }
}
