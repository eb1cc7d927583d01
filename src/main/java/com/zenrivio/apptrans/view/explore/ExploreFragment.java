/*
 * Shows a one-column list of storage categories above a capacity bar, and fills in each category's
 * size asynchronously. initData creates the presenter, the shared exploreVMs list and the EventBus
 * registration. setRecyclerViewAdapter, called from initListener, relies on the recycler view
 * looked up in initView and on that list. onActivityCreated asks the presenter for the categories,
 * which arrive in showCategroy and start a round of count requests. Each count comes back through
 * showCountAsync, which updates one capacity slot and the row, then lowers the pending counter.
 * onResume and LoadClassifyDataAgainEventMessage also start count rounds.
 */
package com.zenrivio.apptrans.view.explore;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.ExploreAdapter;
import com.zenrivio.apptrans.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.apptrans.presenter.ExplorePresenter;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.fragment.BaseFragment;
import com.zenrivio.apptrans.view.viewinterface.IExploreView;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;
import com.zenrivio.apptrans.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.apptrans.widget.SdcardCapacityView;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExploreFragment extends BaseFragment implements IExploreView {
    private static final String TAG = "com.zenrivio.apptrans.view.explore.ExploreFragment";

    protected ExplorePresenter presenter;
    private RecyclerView exploreRecyleView;
    private List<ExploreVM> exploreVMs;
    private GridLayoutManager layoutManager;
    private ExploreAdapter exploreAdapter;
    private LauchExploreDetail lauchExploreDetail;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private NestedScrollView scrollView;
    /**
     * Number of count requests sent by loadCount() or onEvent() that have not yet come back
     * through showCountAsync(); loadCount() starts a new round only while this is zero.
     */
    private AtomicInteger loadCount = new AtomicInteger(0);
    private SdcardCapacityView sdcardCapacityView;

    /**
     * Unlike loadCount(), this sends a request for every category even while an earlier round is
     * still pending, adding one to the counter per request. Nothing happens before initData has
     * created the presenter and list, or after onDestroy has cleared the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoadClassifyDataAgainEventMessage loadClassifyDataAgainEventMessage) {
        if(presenter!=null &&exploreVMs!=null)
            for (ExploreVM exploreVM : exploreVMs) {
                presenter.getCountAsync(exploreVM);
                loadCount.incrementAndGet();
            }
    }
    /**
     * Uses a one-column grid, so the items stack like a vertical list. The adapter is given
     * exploreVMs, the list that showCategroy appends to and that showCountAsync indexes, so row
     * notifications must follow changes to that list.
     */
    private void setRecyclerViewAdapter(){
        layoutManager = new GridLayoutManager(getContext(), 1);
        exploreRecyleView.setLayoutManager(layoutManager);
        exploreAdapter = new ExploreAdapter(getContext(),exploreVMs);
        exploreRecyleView.setAdapter(exploreAdapter);
        ((SimpleItemAnimator)exploreRecyleView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void initView(View view) {
        exploreRecyleView = view.findViewById(R.id.explore_recyleview);
        scrollView = view.findViewById(R.id.explore_scrollview);

        twinklingRefreshLayout = view.findViewById(R.id.ex_tr);

        sdcardCapacityView = view.findViewById(R.id.sdcard_capacity);
        // Only total and free internal memory are set here; the per-category capacities are filled
        // in later by showCountAsync.
        SdcardCapacityView.SdcardData sc =  sdcardCapacityView.getSdcardData();
        sc.setTotalSpace(FileUtil.getTotalInternalMemorySize());
        sc.setFreeSpace(FileUtil.getAvailableInternalMemorySize());
        sdcardCapacityView.setData(sc);
    }



    @Override
    protected void initData(View view) {
        presenter = new ExplorePresenter<>(this);
        presenter.attachView(this);
        lauchExploreDetail = new LauchExploreDetail();
        exploreVMs = new ArrayList<>();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener(View view) {
    setRecyclerViewAdapter();
    setListener();
    }
    private void setListener(){
        exploreRecyleView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), exploreRecyleView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Negative positions are ignored so the list lookup below cannot fail; any other
                // position opens that category's detail screen.
                if(position<0)return;
                ExploreVM exploreVM= exploreVMs.get(position);
                    lauchExploreDetail.lauch(getContext(),exploreVM);

            }
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
             // Pull-to-refresh, load-more and over-scroll stay on only when the scroll view is at
             // its top (scrollY 0) or exactly at its bottom. At the bottom, child height minus
             // viewport height minus scroll offset is 0; for example, child 2000, viewport 1200
             // and scrollY 800 gives 0. Anywhere in between, all three are turned off.
             if (scrollY == 0)
            {
                twinklingRefreshLayout.setEnableOverScroll(true);
                twinklingRefreshLayout.setEnableRefresh(true);
                twinklingRefreshLayout.setEnableLoadmore(true);

            }
             else if( scrollView.getChildAt(0).getHeight() - scrollView.getHeight() -  scrollView.getScrollY() == 0)
        {
            twinklingRefreshLayout.setEnableOverScroll(true);
            twinklingRefreshLayout.setEnableRefresh(true);
            twinklingRefreshLayout.setEnableLoadmore(true);
        }
            else {
                twinklingRefreshLayout.setEnableOverScroll(false);
                twinklingRefreshLayout.setEnableRefresh(false);
                twinklingRefreshLayout.setEnableLoadmore(false);
            }
            }
        });
    }
    @Override
    protected int setContentView() {
        return R.layout.explore_fragment;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the presenter makes onEvent do nothing from here on. Unregistering is guarded by
        // isRegistered, so it only runs when a registration exists.
        presenter.dettachView();
        presenter = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the category load; the result arrives in showCategroy.
        presenter.loadData();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showCategroy(List<ExploreVM> categroy) {
        // Appends the categories and then starts a count round. loadCount() returns at once if an
        // earlier round is still pending.
        this.exploreVMs.addAll(categroy);
        exploreAdapter.notifyItemRangeInserted(0,categroy.size());
        loadCount();
    }

    private void loadCount(){
        // The atomic counter acts as a gate: a new round begins only once every request of the
        // previous one has been answered. With six categories the counter rises to 6 and returns
        // to 0 after six calls to showCountAsync.
        if(loadCount.get()!=0){
            return;
        }else{
            for (ExploreVM evm :exploreVMs){
                presenter.getCountAsync(evm);
                loadCount.incrementAndGet();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //数据有修改时刷新
        loadCount();
    }

    @Override
    public void showCountAsync(ExploreVM exploreVM) {
        if(exploreVM== null){
            return;
        }
        // The category's list position decides which capacity slot its size fills: 0 photo, 1
        // audio, 2 video, 4 document, 5 app. Position 3 or any other value updates only the list
        // row.
        int indexOf = exploreVMs.indexOf(exploreVM);
        SdcardCapacityView.SdcardData sc =  sdcardCapacityView.getSdcardData();
        switch (indexOf){
            case 0:
                sc.setPhotoCapacity(exploreVM.getSize());
                break;
            case 1:
                sc.setAudioCapacity(exploreVM.getSize());
                break;
            case 2:
                sc.setVideoCapacity(exploreVM.getSize());
                break;
            case 4:
                sc.setDocumentCapacity(exploreVM.getSize());
                break;
            case 5:
                sc.setAppCapacity(exploreVM.getSize());
                break;
                default:break;
        }
        sdcardCapacityView.setData(sc);
        exploreAdapter.notifyItemChanged(indexOf);
        // Each answer lowers the pending counter by one, which reopens loadCount() once it reaches
        // zero. A null answer returns earlier and is not counted.
        loadCount.decrementAndGet();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code.
        return true;
    }
}
