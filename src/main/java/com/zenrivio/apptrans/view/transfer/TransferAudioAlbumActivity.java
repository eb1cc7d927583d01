/*
 * Shows a single-column list of audio groupings fetched from ShareAudioMusicManager, using singers
 * when the "category" intent extra is "singer" and albums otherwise. Tapping a row opens
 * TransferAudioActivity with that category and the row's title. onCreate must run its steps in
 * order: create the list, read the category and build the adapter over that list, attach
 * listeners, then load. Load callbacks append to the list the adapter holds and refresh it. A
 * DeleteAudio event clears that list and reloads with reloadData set to true.
 */
package com.zenrivio.apptrans.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.AudioAlbumAdapter;
import com.zenrivio.apptrans.eventbus.DeleteAudio;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.viewmodel.expore.audio.AudioCategoryData;
import com.zenrivio.apptrans.viewmodel.expore.audio.ShareAudioMusicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferAudioAlbumActivity extends TransferBaseActivity {

    private ImageButton select;
    private RecyclerView albumList;
    private AudioAlbumAdapter adapter;
    private TextView title;
    private ImageButton back;
    private GridLayoutManager layoutManager;
    /**
     * The adapter holds this same instance, and loadData and onEvent change it in place, so it
     * must not be reassigned after initView or the adapter would keep showing the old list.
     */
    private List<AudioCategoryData> audioCategoryDatas;

    /**
     * Read from the "category" intent extra in initView; loadData picks singers only for "singer",
     * and any other value, null included, loads albums.
     */
    private String category;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audioalbum_activity);
        // initData must come before initView because the adapter is built over audioCategoryDatas.
        // initView must come before loadData because loadData reads category and notifies the
        // adapter.
        initData();
        initView();
        setListenner();
        loadData(false);
        // TransferBaseActivity.onCreate has already registered this instance, and EventBus throws
        // on a second register, so the check skips it.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio deleteAudio) {
        // The load callbacks only append, so without this clear the old rows would stay next to
        // the reloaded ones.
        audioCategoryDatas.clear();
        loadData(true);
    }

    private void initData() {
        audioCategoryDatas = new ArrayList<>();

    }

    private void loadData(boolean reloadData) {
        super.showLoadingDialog();
        if ("singer".equals(category)) {
            ShareAudioMusicManager.getInstance().audioSinger(reloadData, audioCategoryDataList -> {
                if (audioCategoryDataList != null) {
                    audioCategoryDatas.addAll(audioCategoryDataList);
                    adapter.notifyDataSetChanged();
                }

            }, category);
        } else {
            ShareAudioMusicManager.getInstance().audioAlbum(reloadData, audioCategoryDataList -> {
                if (audioCategoryDataList != null) {
                    audioCategoryDatas.addAll(audioCategoryDataList);
                    adapter.notifyDataSetChanged();
                }
            }, category);
        }
        // Runs as soon as the request call returns, so if the manager delivers its callback later,
        // the animation is already gone when the rows appear.
        super.stopLoadingDialog();
    }

    private void initView() {
        select = findViewById(R.id.select);
        select.setVisibility(View.GONE);
        category = getIntent().getStringExtra("category");
        title = findViewById(R.id.title);
        title.setText(category);
        // String.valueOf turns a missing extra into "null" so the switch cannot throw. Unmatched
        // values keep the raw category string set just above as the title.
        switch (String.valueOf(category)) {
            case "singer":
                title.setText(getText(R.string.music_singer));
                break;
            case "audio_album":
                title.setText(getText(R.string.music_album));
                break;
        }
        back = findViewById(R.id.back);

        albumList = findViewById(R.id.audio_album_list);

        setRecyleviewLayoutManager();

    }

    private void setRecyleviewLayoutManager() {
        // One span makes the grid act as a vertical single-column list.
        int spanCount = 1;
        layoutManager = new GridLayoutManager(this, spanCount);
        albumList.setLayoutManager(layoutManager);
        adapter = new AudioAlbumAdapter(this, audioCategoryDatas);
        // Change animations are turned off next so notifyDataSetChanged redraws rows without a
        // cross-fade. The cast relies on the default item animator being a SimpleItemAnimator.
        albumList.setAdapter(adapter);
        ((SimpleItemAnimator) albumList.getItemAnimator()).setSupportsChangeAnimations(false);

    }


    private void setListenner() {

        back.setOnClickListener(view -> finish());
        albumList.addOnItemTouchListener(
                new RecyclerItemClickListener(this, albumList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Negative positions, such as a touch that hit no adapter item, are
                        // dropped before indexing the list.
                        if (position < 0) {
                            return;
                        }
                        // The next screen gets the same category plus the tapped entry's title as
                        // "name", e.g. category "singer" with that row's title.
                        Intent intent = new Intent();
                        intent.putExtra("category", category);
                        AudioCategoryData info = audioCategoryDatas.get(position);
                        intent.putExtra("name", info.getTitle());
                        intent.setClass(TransferAudioAlbumActivity.this, TransferAudioActivity.class);
                        startActivity(intent);

                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                })
        );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy has already unregistered this instance, so this check skips a second
        // unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
