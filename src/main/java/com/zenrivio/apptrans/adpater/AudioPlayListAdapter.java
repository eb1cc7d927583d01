/*
 * Shows the play queue and leaves what a tap or a removal does to a subclass, through playCallback
 * and removeCallback. Listeners are attached once per holder in onCreateViewHolder. They look up
 * the row's adapter position only when clicked, so they stay correct after rows move or are
 * removed. onBindViewHolder only sets the name and its colour from the play state.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;

import java.util.List;

/**
 * The play queue: a tap plays the row, the cross removes it; the current song is blue.
 */
public abstract class AudioPlayListAdapter extends RecyclerView.Adapter<AudioPlayListAdapter.PlayListViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Shared with the caller: the adapter only reads it, and any change made elsewhere needs a
     * notify call to show.
     */
    private final List<AudioViewData> playList;

    public AudioPlayListAdapter(Context context, List<AudioViewData> playList) {
        this.inflater = LayoutInflater.from(context);
        this.playList = playList;
    }

    /**
     * Receives the adapter position at click time, which is RecyclerView.NO_POSITION if the row is
     * pending removal or a layout update.
     */
    public abstract void playCallback(int position);

    /**
     * Gets the AudioViewData looked up from playList at click time, so the subclass receives the
     * item itself rather than an index that may shift.
     */
    public abstract void removeCallback(AudioViewData audioViewData);

    @NonNull
    @Override
    public PlayListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        PlayListViewHolder holder = new PlayListViewHolder(inflater.inflate(R.layout.audio_play_list_item, parent, false));
        holder.itemView.setOnClickListener(v -> playCallback(holder.getAdapterPosition()));
        // The lookup uses the position at click time; an index captured at bind time could name a
        // different song after removals.
        holder.remove.setOnClickListener(v -> removeCallback(playList.get(holder.getAdapterPosition())));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull PlayListViewHolder holder, int position) {
        AudioViewData audio = playList.get(position);
        holder.name.setText(audio.getName());
        // Only the current song has a play state other than 0.
        holder.name.setTextColor(audio.getPlayState() != 0 ? 0xFF175CFF : 0xFF333333);
    }

    @Override
    public int getItemCount() {
        return playList.size();
    }

    static class PlayListViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View remove;

        PlayListViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.play_list_name);
            remove = itemView.findViewById(R.id.play_list_remove);
        }
    }
}
