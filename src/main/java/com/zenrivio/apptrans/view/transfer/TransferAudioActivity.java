/*
 * Lists the songs that ShareAudioMusicManager returns for the extras "category" and "name", and
 * sends the urls of the checked rows as "audio" through TransferBaseActivity's send. Each
 * AudioViewData carries its own selected flag. The tap handler, the select-all button and
 * changeCount all read that state back through selected(), which rebuilds the url list on every
 * call. The list starts empty and fills once the manager answers, with a loading dialog shown
 * until then.
 */
package com.zenrivio.apptrans.view.transfer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.AudioRecylerviewAdapter;
import com.zenrivio.apptrans.bean.AudioBean;
import com.zenrivio.apptrans.view.eventlistener.RecyclerItemClickListener;
import com.zenrivio.apptrans.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks songs of the category, album or artist in the extras "category" and "name" and sends them
 * to the connected phone; AudioActivity is the browsing counterpart.
 */
public class TransferAudioActivity extends TransferBaseActivity {

    /**
     * Shared with the adapter by reference, so adds and setSelect calls show after a notify.
     */
    private final List<AudioViewData> audios = new ArrayList<>();
    private AudioRecylerviewAdapter adapter;
    private TextView selectAll;
    private View send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_audio_activity);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("name"));
        selectAll = findViewById(R.id.select_all);
        send = findViewById(R.id.send);
        RecyclerView list = findViewById(R.id.audio_list_id);
        list.setLayoutManager(new GridLayoutManager(this, 1));
        // Always in select mode, so the adapter never asks to enter it.
        adapter = new AudioRecylerviewAdapter(this, audios, null, null);
        // Every row shows its check state from the first bind.
        adapter.changeToSelect(true);
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only positions of zero or more reach select, which indexes audios directly.
                if (position >= 0) {
                    select(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        selectAll.setOnClickListener(v -> {
            // If any row is unchecked, all are checked; only when every row is checked are all
            // cleared. On an empty list 0 < 0 is false, so the rows are cleared, which changes
            // nothing.
            boolean all = selected().size() < audios.size();
            for (AudioViewData audio : audios) {
                audio.setSelect(all);
            }
            adapter.notifyDataSetChanged();
            changeCount();
        });
        // selected() is read at click time, so the checks as they stand then are sent.
        send.setOnClickListener(v -> send(selected(), "audio"));

        showLoadingDialog();
        // With refresh false, the manager reuses its cached read if it has one.
        ShareAudioMusicManager.getInstance().detailAudioList(false, getIntent().getStringExtra("category"), getIntent().getStringExtra("name"), beans -> {
            for (AudioBean bean : beans) {
                AudioViewData audio = new AudioViewData();
                audio.setId(String.valueOf(bean.getId()));
                audio.setName(bean.getName());
                audio.setUrl(bean.getUrl());
                audio.setSize(bean.getSize());
                audio.setArtist(bean.getArtist());
                audio.setDuration(bean.getDuration());
                audio.setThumbnailUrl(bean.getThumbnailUrl());
                audios.add(audio);
            }
            // Rows are added in the manager's order, then the adapter is refreshed once and the
            // dialog closed.
            adapter.notifyDataSetChanged();
            stopLoadingDialog();
        });
    }

    private void select(int position) {
        // Flips the row's flag, then redraws only that row and updates the counters.
        audios.get(position).setSelect(!audios.get(position).isSelect());
        adapter.notifyItemChanged(position);
        changeCount();
    }

    private void changeCount() {
        int count = selected().size();
        // Send is enabled only while at least one row is checked.
        send.setEnabled(count > 0);
        // Deselect shows only when every row is checked and the list is not empty: for example, 3
        // of 3 shows deselect and 2 of 3 shows select all.
        selectAll.setText(count > 0 && count == audios.size() ? R.string.deselect_all : R.string.select_all);
    }

    /**
     * Returns the url of each checked row, in list order, in a new list.
     */
    private List<String> selected() {
        List<String> paths = new ArrayList<>();
        for (AudioViewData audio : audios) {
            if (audio.isSelect()) {
                paths.add(audio.getUrl());
            }
        }
        return paths;
    }
}
