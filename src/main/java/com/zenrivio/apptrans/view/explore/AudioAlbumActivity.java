/*
 * Shows a single-column list of audio groups, singers or albums depending on the "category" intent
 * extra, fetched through ShareAudioMusicManager into audioCategoryDatas. Tapping a row opens
 * AudioActivity with the same category and the row's title as "name". While alive, the activity is
 * registered on the default EventBus, and a DeleteAudio event clears the list and loads it again
 * with refresh set to true.
 */
package com.zenrivio.apptrans.view.explore;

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

public class AudioAlbumActivity extends ExploreBaseActivity {
    private String category;
    private RecyclerView albumList;
    private ImageButton back;
    private TextView title;
    private ImageButton select;
    private GridLayoutManager layoutManager;
    private List<AudioCategoryData> audioCategoryDatas;
    private AudioAlbumAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_audioalbum_activity);
        // initView reads the category extra, so it must run before loadData, which branches on it;
        // setListenner needs the views initView finds.
        initData();
        initView();
        setListenner();
        loadData( false);
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteAudio deleteAudio){
        // Cleared first because loadData appends its results to the list.
        audioCategoryDatas.clear();
        adapter.notifyDataSetChanged();
        loadData( true);
    }
    private void initData() {
        audioCategoryDatas = new ArrayList<>();
    }

    private void loadData(boolean refresh) {
        super.showLoadingDialog();
        // Only "singer" asks for singers; any other value, null included, asks for albums.
        if ("singer".equals(category)){
            ShareAudioMusicManager.getInstance().audioSinger(refresh,list->{
                // A null list leaves the current rows as they are.
                if (list!=null){
                    audioCategoryDatas.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            },category);
        }else {
            ShareAudioMusicManager.getInstance().audioAlbum(refresh,list->{
                if (list!=null){
                    audioCategoryDatas.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            },category);
        }
        // Runs right after the requests are made, not inside the callbacks.
        super.stopLoadingDialog();
    }
    private void initView(){
        select = findViewById(R.id.select);
        select.setVisibility(View.GONE);
        category = getIntent().getStringExtra("category");
        title = findViewById(R.id.title);
        // The raw category is the default title. Only "audio_album" and "singer" get a localized
        // one; a missing category leaves the title empty.
        title.setText(category);
        switch (category == null ? "" : category){
            case "audio_album":
                title.setText(getText(R.string.music_album));
                break;
            case "singer":
                title.setText(getText(R.string.music_singer));
                break;
        }
        back = findViewById(R.id.back);
        albumList = findViewById(R.id.audio_album_list);
        setRecyleviewLayoutManager();

    }
    private void setRecyleviewLayoutManager() {
        layoutManager = new GridLayoutManager(this, 1);
        albumList.setLayoutManager(layoutManager);
        adapter = new AudioAlbumAdapter(this, audioCategoryDatas);
        albumList.setAdapter(adapter);
        ((SimpleItemAnimator) albumList.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    private void setListenner() {
        back.setOnClickListener(view -> finish());
        albumList.addOnItemTouchListener(new RecyclerItemClickListener(this, albumList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A negative position means no row was touched.
                if (position < 0) return;
                Intent intent = new Intent();
                intent.putExtra("category",category);
                intent.putExtra("name",audioCategoryDatas.get(position).getTitle());
                intent.setClass(AudioAlbumActivity.this, AudioActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops DeleteAudio events from reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
