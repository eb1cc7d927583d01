/*
 * Binds FileMetaViewData rows and keeps two pieces of selection state: the select flag, shown as
 * check boxes, and the caller-owned selectedItems map that selectAll rebuilds. Folders get a fixed
 * icon, while files get thumbnails through ThumbnailManager at a 40 dp square. Events go back
 * through notify: a long press outside select mode sends changeToSelectPattern with the row's
 * position, and selectAll sends changeSelectedCount with position -1. update appends one row and
 * notifies only that insertion.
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
import com.zenrivio.apptrans.thumbnail.ThumbnailManager;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.SelectViewEventType;
import com.zenrivio.apptrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.apptrans.widget.CheckBox;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;
import java.util.Map;

/**
 * File and folder rows with a check box in select mode. A long press asks the screen for select
 * mode; select all fills the screen's selection map (position to file id).
 */
public class ManagerFileAdapter extends RecyclerView.Adapter<ManagerFileAdapter.Holder> {
    private final LayoutInflater inflater;
    /**
     * Protected and not final, so a subclass can swap in a different list object.
     */
    protected List<FileMetaViewData> list;
    /**
     * Owned by the caller and shared: selectAll clears and refills it in place, so the caller sees
     * the result without any copy.
     */
    private final Map<Integer, String> selectedItems;
    private final IFunction<SelectViewEvent, Boolean> notify;
    /**
     * Converted once per adapter from 40 dp and used as both thumbnail width and height.
     */
    private final int imageSize = DensityUtils.dp2px(40);
    private boolean select;

    public ManagerFileAdapter(Context context, List<FileMetaViewData> list, Map<Integer, String> selectedItems,
                              IFunction<SelectViewEvent, Boolean> notify) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.selectedItems = selectedItems;
        this.notify = notify;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Holder holder = new Holder(inflater.inflate(R.layout.manager_file_item, parent, false));
        // Set once per holder; it reads select and the adapter position only when pressed, and
        // returning true means no click follows.
        holder.itemView.setOnLongClickListener(v -> {
            if (!select) {
                notify.apply(event(SelectViewEventType.changeToSelectPattern, holder.getAdapterPosition()));
            }
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FileMetaViewData data = list.get(position);
        holder.name.setText(data.getName());
        // Folders show an empty size instead of a formatted number.
        holder.size.setText(data.isFolder() ? "" : FileSizeFormatUtil.format(data.getSize()));
        if (data.isFolder()) {
            // Recycled holders also pass through here, so the folder branch clears the icon's tag
            // as well as replacing its image.
            holder.icon.setTag(R.id.recylerview_file_item_id, null);
            holder.icon.setImageResource(R.drawable.explore_icon_files);
        } else {
            ThumbnailManager.getInstance().display(holder.icon, data.getName(), data.getFileId(), imageSize, imageSize);
        }
        holder.checkBox.setVisibility(select ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(data.isSelect());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void changeToSelect(boolean select) {
        this.select = select;
        notifyDataSetChanged();
    }

    /**
     * Clears the map first, so select false leaves it empty. Select true maps every index to its
     * file id, e.g. three rows give {0: id0, 1: id1, 2: id2}. Each row's own select flag is set
     * too, and all rows redraw before the count event goes out.
     */
    public void selectAll(boolean select) {
        selectedItems.clear();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(select);
            if (select) {
                selectedItems.put(i, list.get(i).getFileId());
            }
        }
        notifyDataSetChanged();
        // No single row is involved, so the event carries position -1.
        notify.apply(event(SelectViewEventType.changeSelectedCount, -1));
    }

    /**
     * Appends one row.
     */
    public void update(FileMetaViewData data) {
        list.add(data);
        // Only the new last index is notified, so existing rows are not rebound.
        notifyItemInserted(list.size() - 1);
    }

    private static SelectViewEvent event(SelectViewEventType type, int position) {
        SelectViewEvent event = new SelectViewEvent();
        event.type = type;
        event.position = position;
        return event;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;
        final CheckBox checkBox;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.recylerview_file_item_id);
            name = itemView.findViewById(R.id.name);
            size = itemView.findViewById(R.id.size);
            checkBox = itemView.findViewById(R.id.check_box);
        }
    }
}
