/*
 * Shows the music categories as a single-column list and opens an audio detail screen for the
 * tapped category. onCreate creates the backing list before the adapter that wraps it, then asks
 * ShareAudioMusicManager for categories. The callback appends into that same list, so the adapter
 * shows the new rows once it is notified. A DeleteAudio event empties the list and reloads with
 * the refresh flag set. Tapping the title bar opens a PopSwitch selector anchored to the top
 * guideline.
 */
package com.zenrivio.apptrans.view.explore;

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
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;
import com.zenrivio.apptrans.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.apptrans.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioCategoryActivity extends ExploreBaseActivity {
    private static final String TAG = AudioCategoryActivity.class.getName();
    private RecyclerView categoryList;
    private List<ExploreVM> exploreVMs;
    private AudioCategoryListAdapter adapter;
    private TextView title;
    private GridLayoutManager layoutManager;
    private Guideline guide;
    private LauchExploreDetail lauchExploreDetail;
    private ImageButton select;
    private RelativeLayout titleBg;
    private ImageView arrow;
    private PopSwitch popSwitch;
    private ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audiocategory_activity);
        initData();
        initView();
        setListenner();
        loadData(false);
        // ExploreBaseActivity.onCreate has already registered this object, and EventBus rejects a
        // second registration, so this check keeps the call from throwing. That registration
        // covers the subscriber methods of both classes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio audio) {
        // The list is cleared before the reload because loadData only appends; without the clear,
        // the fresh results would follow the old rows.
        exploreVMs.clear();
        adapter.notifyDataSetChanged();
        loadData(true);
    }


    /**
     * refresh is passed straight to audioCategory. A null list in the callback leaves the current
     * rows untouched.
     */
    private void loadData(boolean refresh) {
        ShareAudioMusicManager.getInstance().audioCategory(refresh, list -> {
            if (list != null) {
                exploreVMs.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData() {
        // This must run before setRecyleviewLayoutManager, which hands this same list object to
        // the adapter; replacing the list later would leave the adapter showing the old one.
        exploreVMs = new ArrayList<>();
        lauchExploreDetail = new LauchExploreDetail();
    }

    private void initView() {
        this.select = findViewById(R.id.select);
        this.select.setVisibility(View.GONE);
        title = findViewById(R.id.title);
        title.setText(R.string.manager_category_music);
        categoryList = findViewById(R.id.audio_category_list);
        arrow = findViewById(R.id.iv_arrow);
        arrow.setVisibility(View.VISIBLE);
        titleBg = findViewById(R.id.title_bg);
        guide = findViewById(R.id.guide_top_group);
        back = findViewById(R.id.back);
        setRecyleviewLayoutManager();
    }

    private void setRecyleviewLayoutManager() {
        layoutManager = new GridLayoutManager(this, 1);
        categoryList.setLayoutManager(layoutManager);
        // The adapter keeps the exploreVMs reference, so every later addAll or clear on that list
        // is what the grid shows after a notify.
        adapter = new AudioCategoryListAdapter(this, exploreVMs);
        categoryList.setAdapter(adapter);
        ((SimpleItemAnimator) categoryList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void setListenner() {
        titleBg.setOnClickListener(view -> {
            try {
                // A new PopSwitch is built on every tap, with "audio" as the section key and the
                // arrow passed alongside the guideline anchor. Failures are only logged.
                popSwitch = new PopSwitch(this);
                popSwitch.showPop(guide, "audio", arrow);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "show popselect failed" + e.getMessage());
            }
        });
        back.setOnClickListener(view -> finish());
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(
                this, categoryList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means the touch did not resolve to a row. Otherwise the
                // position indexes exploreVMs directly, because the adapter renders that list in
                // order.
                if (position < 0) return;
                ExploreVM exploreVM = exploreVMs.get(position);
                lauchExploreDetail.lauchAudio(AudioCategoryActivity.this, exploreVM);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The base onDestroy has already unregistered this object, so this check normally finds
        // nothing to do and avoids a second unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
