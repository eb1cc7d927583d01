/*
 * Binds a list of ExploreVM entries to a RecyclerView, one explore_item tile per entry showing an
 * icon, a title and a count line. onCreateViewHolder inflates every row as an ImageViewHolder, and
 * onBindViewHolder fills it from the entry at the same position. getItemCount follows the list
 * size, so the list passed in is the adapter's only data source. When attached to a grid, each
 * tile takes a single span.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;

import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caches the three child views of an explore_item row so binding does not look them up again.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView countText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.explore_icon);
            tileText = itemView.findViewById(R.id.explore_title);
            countText = itemView.findViewById(R.id.explore_count);
        }

    }

    private final LayoutInflater inflater;
    private Context context;
    /**
     * The adapter keeps the caller's list reference, so later changes to that list show after a
     * notify call.
     */
    private List<ExploreVM> exploreVMS;

    public ExploreAdapter(Context context, List<ExploreVM> exploreVMS) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.exploreVMS = exploreVMS;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.explore_item, parent, false);

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ImageViewHolder instances,
            // whatever the view type.
            bindImageViewHolder((ImageViewHolder) holder, position);
    }

    private void bindImageViewHolder(ImageViewHolder holder, int position) {
        ExploreVM exploreVM = exploreVMS.get(position);

        holder.tileText.setText(exploreVM.getTitle());
        holder.imageView.setImageResource(exploreVM.getIconId());

        // The files category shows a fixed size string instead of a count; every other category
        // formats its count into a singular or plural string.
        if(exploreVM.getCategory() == "files"){
            holder.countText.setText(R.string.explore_file_size);
        }else {
            // Counts 0 and 1 both use manager_item; any other count, for example 3, formats
            // manager_items with "3".
            if(exploreVM.getCount() == 0){
                context.getResources().getString(R.string.manager_item);
                StringUtils.format(context.getResources().getString(R.string.manager_item),
                        String.valueOf(exploreVM.getCount()));

                holder.countText.setText(StringUtils.format(context.getResources().getString(R.string.manager_item),
                        String.valueOf(exploreVM.getCount())));
            }else if(exploreVM.getCount() == 1){

                holder.countText.setText(StringUtils.format(context.getResources().getString(R.string.manager_item),
                        String.valueOf(exploreVM.getCount())));
            }else {

                holder.countText.setText(StringUtils.format(context.getResources().getString(R.string.manager_items),
                        String.valueOf(exploreVM.getCount())));
            }
        }
    }

    @Override
    public int getItemCount() {
        return exploreVMS.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Each position takes one span, so each tile fills one column whatever the span count;
            // this only applies if the RecyclerView has a GridLayoutManager at attach time.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }
}
