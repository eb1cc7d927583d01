/*
 * Binds AudioViewData rows and keeps one adapter-wide flag, showSelectCheckbox, which
 * changeToSelect sets before redrawing every row. A full bind sets the texts, moves the check box
 * guideline and attaches the long-press listener. A partial bind goes only through bindState, so
 * play-state and check changes don't touch the texts. Select-mode requests go out through
 * selectCallBack as SelectViewEvent objects; the flag itself changes only through changeToSelect.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.presenter.MediaPresenter;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.SelectViewEventType;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;

/**
 * Song rows (apk_item): play state icon, name, size and artist, and in select mode a check box.
 * A long press asks the screen to go into select mode; the payload "partSongUpdate" rebinds only
 * the play state and the check box.
 */
public class AudioRecylerviewAdapter extends RecyclerView.Adapter<AudioRecylerviewAdapter.AudioViewHolder> {
    private final LayoutInflater inflater;
    private final List<AudioViewData> listViwData;
    /**
     * Receives changeToSelectPattern events carrying the pressed row's position; its Boolean
     * result is not used here.
     */
    private final IFunction<SelectViewEvent, Boolean> selectCallBack;
    /**
     * False until changeToSelect(true); read on each full bind and inside the long-press listener
     * when pressed.
     */
    private boolean showSelectCheckbox;

    public AudioRecylerviewAdapter(Context context, List<AudioViewData> listViwData, MediaPresenter presenter,
                                   IFunction<SelectViewEvent, Boolean> selectCallBack) {
        this.inflater = LayoutInflater.from(context);
        this.listViwData = listViwData;
        this.selectCallBack = selectCallBack;
    }

    /**
     * Every visible row must move its guideline, so the whole list is rebound rather than single
     * items.
     */
    public void changeToSelect(boolean select) {
        showSelectCheckbox = select;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioViewHolder(inflater.inflate(R.layout.apk_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The payload list may hold several entries; any list without "partSongUpdate", the empty
        // one included, falls through to super, which runs the full two-argument bind.
        if (payloads.contains("partSongUpdate")) {
            bindState(holder, listViwData.get(position));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        AudioViewData audio = listViwData.get(position);
        holder.name.setText(audio.getName());
        holder.size.setText(FileSizeFormatUtil.format(audio.getSize()));
        holder.artist.setText(audio.getArtist());
        // Places guideline_right_cb at 8.5% of the row width in select mode and at 0 outside it.
        holder.locateCheckbox.setGuidelinePercent(showSelectCheckbox ? 0.085f : 0);
        bindState(holder, audio);
        // The listener is replaced on every full bind and reads showSelectCheckbox and the adapter
        // position only when pressed, so it follows later mode changes and row moves.
        holder.itemView.setOnLongClickListener(v -> {
            if (!showSelectCheckbox) {
                SelectViewEvent event = new SelectViewEvent();
                event.type = SelectViewEventType.changeToSelectPattern;
                event.position = holder.getAdapterPosition();
                selectCallBack.apply(event);
            }
            // Returning true consumes the press even in select mode, so no click follows it.
            return true;
        });
    }

    private void bindState(AudioViewHolder holder, AudioViewData audio) {
        // Only play state 4 shows music_task_playing; every other state shows the default icon.
        holder.icon.setImageResource(audio.getPlayState() == 4 ? R.mipmap.music_task_playing : R.mipmap.music_play_default);
        holder.checkBox.setChecked(audio.isSelect());
    }

    @Override
    public int getItemCount() {
        return listViwData.size();
    }

    static class AudioViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final TextView artist;
        final Guideline locateCheckbox;
        final CustomCheckBox checkBox;

        AudioViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            // The artist text goes into the view with id time.
            artist = itemView.findViewById(R.id.time);
            locateCheckbox = itemView.findViewById(R.id.guideline_right_cb);
            checkBox = itemView.findViewById(R.id.select);
        }
    }
}
