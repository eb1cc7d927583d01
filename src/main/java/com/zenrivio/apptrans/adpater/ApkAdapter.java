/*
 * Binds a list of installed-app entries to RecyclerView rows showing name, formatted size, version
 * name, a thumbnail and a selection checkbox. A long press on any row asks the caller's callback
 * to switch into selection mode, unless selection mode is already on. changeToSelect toggles that
 * mode by moving a guideline that opens or collapses the checkbox column, then rebinds every row.
 * The adapter works directly on the caller's list, so removeData changes that list in place.
 */
package com.zenrivio.apptrans.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.thumbnail.ThumbnailManager;
import com.zenrivio.apptrans.util.DensityUtils;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.view.customcontrol.CustomCheckBox;
import com.zenrivio.apptrans.viewmodel.SelectViewEvent;
import com.zenrivio.apptrans.viewmodel.SelectViewEventType;
import com.zenrivio.apptrans.viewmodel.manager.AppMetaViewData;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.List;

public class ApkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;

    /**
     * The Boolean returned by apply decides whether the long press is consumed, with its meaning
     * inverted in setImageViewListener.
     */
    private IFunction<SelectViewEvent, Boolean> selectCallBack;
    /**
     * This is the same list object the caller passed in, so removals made here are visible to the
     * caller.
     */
    private List<AppMetaViewData> mListViwData;
    //默认显示状态
    private boolean showSelectCheckbox = false;

    /**
     * 40dp converted to pixels once, then used as both the width and the height of every thumbnail
     * request.
     */
    private int imageSize;

    public ApkAdapter(Context context, List<AppMetaViewData> mListViwData, IFunction<SelectViewEvent, Boolean> selectCallBack) {
        this.inflater = LayoutInflater.from(context);
        this.mListViwData = mListViwData;
        this.imageSize = DensityUtils.dp2px(40);
        this.selectCallBack = selectCallBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.apk_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageViewHolder itemHolder = (ImageViewHolder) holder;
        bindImageViewHolder(itemHolder, position);
        // The listener is set again on every bind so that the position it captures matches the
        // row's current position.
        setImageViewListener(itemHolder, position);
    }

    private void setImageViewListener(ImageViewHolder itemHolder, int position) {
        itemHolder.item.setOnLongClickListener(v -> {
            // While checkboxes are already shown, no event is sent, and returning false leaves the
            // long press unconsumed.
            if (showSelectCheckbox) {
                return false;
            }

            SelectViewEvent event = new SelectViewEvent();
            event.type = SelectViewEventType.changeToSelectPattern;
            event.position = position;
            // When the callback returns true, the listener returns false and the long press is not
            // consumed; a false result consumes it.
            return !selectCallBack.apply(event);
        });
    }

    /**
     * Sets the texts, then requests the thumbnail using the name plus ".apk" as the file name (for
     * example "Notes" becomes "Notes.apk"), the entry URL and a square of imageSize pixels.
     */
    private void bindImageViewHolder(ImageViewHolder itemHolder, int position) {
        AppMetaViewData apk=mListViwData.get(position);
        itemHolder.tileText.setText(apk.getName());
        itemHolder.checkBox.setChecked(apk.isSelect());
        itemHolder.sizeText.setText(FileSizeFormatUtil.format(apk.getSize()));
        // The field named timeText actually shows the app's version name.
        itemHolder.timeText.setText(apk.getVersionName());
        // A guideline at 8.5% of the row width makes room for the checkbox; a value of 0 collapses
        // that column.
        if (showSelectCheckbox) {
            itemHolder.locateCheckbox.setGuidelinePercent(0.085f);
        } else {
            itemHolder.locateCheckbox.setGuidelinePercent(0);
        }
        //显示图片
        ThumbnailManager.getInstance().display(itemHolder.imageView,
                apk.getName()+".apk",
                apk.getUrl(), imageSize, imageSize);

    }

    @Override
    public int getItemCount() {
        return mListViwData.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView tileText;
        public TextView sizeText;
        public TextView timeText;
        public Guideline locateCheckbox;
        public CustomCheckBox checkBox;
        public ConstraintLayout item;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.icon);
            tileText = itemView.findViewById(R.id.name);
            sizeText = itemView.findViewById(R.id.size);
            timeText = itemView.findViewById(R.id.time);
            locateCheckbox = itemView.findViewById(R.id.guideline_right_cb);
            checkBox = itemView.findViewById(R.id.select);
            item = itemView.findViewById(R.id.apk_item);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only for a grid layout, each position takes exactly one span, so each item fills one
        // cell.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }

    /**
     * Rebinds all rows so each one moves its guideline; the checked state of each entry stays
     * unchanged.
     */
    public void changeToSelect(boolean show) {
        showSelectCheckbox = show;
        notifyItemRangeChanged(0, mListViwData.size());
    }

    public void removeData(int position) {
        // Positions at or beyond the end of the list are ignored.
        if (mListViwData.size() <= position) {
            return;
        }
        mListViwData.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so their long-press listeners capture shifted
        // positions; for example, removing position 2 from five items leaves four, and positions 2
        // and 3 are rebound.
        notifyItemRangeChanged(position, mListViwData.size() - position);
    }
}
