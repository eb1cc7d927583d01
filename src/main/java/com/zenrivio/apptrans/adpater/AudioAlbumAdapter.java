/*
 * Binds a fixed list of AudioCategoryData to explore_item rows. onCreateViewHolder inflates a row,
 * and its holder sets the audio icon once. onBindViewHolder then fills the title and a count whose
 * wording depends on the number. The adapter reads the caller's list directly, so the caller must
 * notify it after changing that list.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.viewmodel.expore.audio.AudioCategoryData;

import java.util.List;

/**
 * Album or artist rows (title and number of songs), in the explore category row.
 */
public class AudioAlbumAdapter extends RecyclerView.Adapter<AudioAlbumAdapter.AlbumViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it on every call.
     */
    private final List<AudioCategoryData> audioCategoryDatas;

    public AudioAlbumAdapter(Context context, List<AudioCategoryData> audioCategoryDatas) {
        this.context = context;
        this.audioCategoryDatas = audioCategoryDatas;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row takes the RecyclerView's layout params but is added to
        // it only by the RecyclerView itself.
        return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.explore_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        AudioCategoryData data = audioCategoryDatas.get(position);
        holder.title.setText(data.getTitle());
        // A count above 1 uses manager_items and 1 or 0 uses manager_item; e.g. count 3 formats
        // manager_items with "3", while count 0 still takes the singular string.
        holder.count.setText(StringUtils.format(context.getString(data.getCount() > 1 ? R.string.manager_items : R.string.manager_item),
                String.valueOf(data.getCount())));
    }

    @Override
    public int getItemCount() {
        return audioCategoryDatas.size();
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;

        AlbumViewHolder(View itemView) {
            super(itemView);
            ((ImageView) itemView.findViewById(R.id.explore_icon)).setImageResource(R.drawable.explore_icon_audio);
            title = itemView.findViewById(R.id.explore_title);
            count = itemView.findViewById(R.id.explore_count);
        }
    }
}
