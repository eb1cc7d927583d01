/*
 * Shows a single-column list of music categories as ExploreVM items loaded through
 * ShareAudioMusicManager.audioCategory. A tapped item is handed to LauchExploreDetail to open the
 * transfer screen for it. As in the album screen, onCreate creates the list, then builds the
 * adapter over it, attaches listeners and loads. Load results are appended to that shared list. A
 * DeleteAudio event empties the list and requests a reload.
 */
package com.zenrivio.apptrans.view.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.AudioCategoryListAdapter;
import com.zenrivio.apptrans.eventbus.DeleteAudio;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.view.explore.PopSwitch;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;
import com.zenrivio.apptrans.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.apptrans.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferAudioCategoryActivity extends TransferBaseActivity {

    private ImageButton select;
    private RecyclerView categoryList;
    private AudioCategoryListAdapter adapter;
    private ImageView arrow;
    private RelativeLayout titleBg;
    private Guideline guide;
    /**
     * Shared by reference with the adapter; loadData and onEvent change it in place, so
     * reassigning it would detach the adapter from the data.
     */
    private List<ExploreVM> exploreVMs;
    private TextView title;
    private ImageButton back;
    private GridLayoutManager layoutManager;
    /**
     * Created once in initData and reused for every item tap.
     */
    private LauchExploreDetail lauchExploreDetail;
    private static final String TAG = "com.zenrivio.apptrans.view.transfer.TransferAudioCategoryActivity";
    private PopSwitch popSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audiocategory_activity);
        // initData must precede initView because the adapter is constructed over exploreVMs, and
        // loadData needs the adapter to exist before it notifies it.
        initData();
        initView();
        setListenner();
        loadData(false);
        // The base class registered this instance in its onCreate, so the check avoids EventBus
        // throwing on a second registration.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio deleteAudio) {
        // Cleared first because the load callback only appends; otherwise every deletion would
        // duplicate the rows still present.
        exploreVMs.clear();
        loadData(true);
    }

    /**
     * No loading animation is shown here. A null result leaves the list untouched, which means
     * empty after a DeleteAudio clear.
     */
    private void loadData(boolean reloadData) {
        ShareAudioMusicManager.getInstance().audioCategory(reloadData, exploreVMList -> {
            if (exploreVMList != null) {
                exploreVMs.addAll(exploreVMList);
                adapter.notifyDataSetChanged();
            }

        });
    }

    private void initData() {
        exploreVMs = new ArrayList<>();
        lauchExploreDetail = new LauchExploreDetail();
    }

    private void initView() {
        select = findViewById(R.id.select);
        select.setVisibility(View.GONE);
        title = findViewById(R.id.title);
        title.setText(R.string.manager_category_music);

        categoryList = findViewById(R.id.audio_category_list);
        arrow = findViewById(R.id.iv_arrow);
        // INVISIBLE keeps the arrow's space in the title layout, unlike the GONE used for the
        // select button.
        arrow.setVisibility(View.INVISIBLE);
        titleBg = findViewById(R.id.title_bg);
        guide = findViewById(R.id.guide_top_group);
        back = findViewById(R.id.back);

        setRecyleviewLayoutManager();
    }

    private void setRecyleviewLayoutManager() {
        // A single span makes the grid a plain vertical list.
        int spanCount = 1;

        layoutManager = new GridLayoutManager(this, spanCount);
        categoryList.setLayoutManager(layoutManager);
        adapter = new AudioCategoryListAdapter(this, exploreVMs);
        categoryList.setAdapter(adapter);
        ((SimpleItemAnimator) categoryList.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    private void setListenner() {
        back.setOnClickListener(view -> {
            finish();

        });
        categoryList.addOnItemTouchListener(
                new RecyclerItemClickListener(this, categoryList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Guards against negative positions, such as a touch outside any item,
                        // before exploreVMs.get.
                        if (position < 0) {
                            return;
                        }
                        ExploreVM exploreVM = exploreVMs.get(position);
                        // Navigation is left entirely to LauchExploreDetail, which receives this
                        // activity and the tapped ExploreVM.
                        lauchExploreDetail.lauchTransferAudio(TransferAudioCategoryActivity.this, exploreVM);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy already unregisters, so this check normally skips a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
