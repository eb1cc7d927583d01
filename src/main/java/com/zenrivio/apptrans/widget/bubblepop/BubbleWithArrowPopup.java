/*
 * The popup's list is built once in init, which all three constructors share, and each constructor
 * supplies its own listener for row taps. The row list handed to the adapter is kept in menuDatas
 * and changed in place, so notifying the adapter is all a redraw needs. The sort kind keeps its
 * state in asc and sortKind, shows it through markSort, and sorts whatever list data points to at
 * tap time.
 */
package com.zenrivio.apptrans.widget.bubblepop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.base.SimpleAdapter;
import com.zenrivio.apptrans.util.FileSortUtil;
import com.zenrivio.apptrans.util.SortKind;
import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu with an arrow pointing at its anchor. Three kinds: a list of MenuData rows that
 * reports taps to the caller; the storage switch (one row naming the storage to switch to); and
 * the sort menu, which sorts the list it was given in place and refreshes that list's adapter.
 * The list and storage kinds leave dismissing to their callers, the sort and storage ones close
 * themselves after a choice.
 */
public class BubbleWithArrowPopup extends PopupWindow {

    /**
     * Position i of the sort menu means SORT_KINDS[i], and both markSort and the tap handler
     * depend on this order.
     */
    private static final SortKind[] SORT_KINDS = {SortKind.name, SortKind.size, SortKind.time};

    private List<MenuData> menuDatas;
    private MenuAdapter menuAdapter;

    /**
     * Storage switch state, false at first; each tap flips it and makes row 0 offer the other
     * storage.
     */
    private boolean sdcard;

    private boolean asc;
    private SortKind sortKind;
    /**
     * Read when a row is tapped, not at construction, so a list set later through updateData is
     * the one that gets sorted.
     */
    private List<? extends BaseSortViewData> data;
    private RecyclerView.Adapter adapter;

    public BubbleWithArrowPopup(Context context, List<MenuData> menuDatas, AdapterView.OnItemClickListener listener) {
        super(context);
        init(context, menuDatas, listener);
    }

    /**
     * The storage switch: each tap flips between phone storage and SD card and calls back.
     */
    public BubbleWithArrowPopup(Context context, Runnable callBack) {
        super(context);
        List<MenuData> rows = new ArrayList<>();
        rows.add(new MenuData(context.getString(R.string.storage_sdcard), R.mipmap.sd_card_blue));
        init(context, rows, (parent, view, position, id) -> {
            sdcard = !sdcard;
            // rows is the list the adapter shows, so replacing row 0 and notifying redraws the
            // label. Example: starting from false, one tap sets sdcard to true and the row then
            // offers phone storage.
            rows.set(0, sdcard ? new MenuData(context.getString(R.string.storage_phone), R.mipmap.storage_blue)
                    : new MenuData(context.getString(R.string.storage_sdcard), R.mipmap.sd_card_blue));
            menuAdapter.notifyDataSetChanged();
            dismiss();
            callBack.run();
        });
    }

    /**
     * The sort menu: by name, size or time, ascending or descending, and "Select" when a select
     * callback is given (it enters selection mode).
     */
    public BubbleWithArrowPopup(Context context, boolean asc, SortKind sortKind, List<? extends BaseSortViewData> data,
                                RecyclerView.Adapter adapter, Runnable selectCallBack) {
        super(context);
        this.asc = asc;
        this.sortKind = sortKind;
        this.data = data;
        this.adapter = adapter;
        // Row positions are fixed: 0-2 are the kinds, 3 is ascending, 4 is descending, and 5 is
        // Select, present only when a callback is given.
        List<MenuData> rows = new ArrayList<>();
        rows.add(new MenuData(context.getString(R.string.sort_by_name), 0));
        rows.add(new MenuData(context.getString(R.string.sort_by_size), 0));
        rows.add(new MenuData(context.getString(R.string.sort_by_time), 0));
        rows.add(new MenuData(context.getString(R.string.sort_asc), 0));
        rows.add(new MenuData(context.getString(R.string.sort_desc), 0));
        if (selectCallBack != null) {
            rows.add(new MenuData(context.getString(R.string.sort_select), 0));
        }
        init(context, rows, (parent, view, position, id) -> {
            // Example: tapping row 1 sets sortKind to size and keeps asc, and tapping row 4 sets
            // asc to false. A position of 5 or more can only be the Select row, which closes the
            // popup without sorting.
            if (position < SORT_KINDS.length) {
                this.sortKind = SORT_KINDS[position];
            } else if (position < 5) {
                this.asc = position == 3;
            } else {
                dismiss();
                selectCallBack.run();
                return;
            }
            markSort();
            sort(this.data);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            dismiss();
        });
        // Must follow init, which sets the menuDatas and menuAdapter that markSort uses; this call
        // highlights the starting kind and direction.
        markSort();
    }

    private void init(Context context, List<MenuData> menuDatas, AdapterView.OnItemClickListener listener) {
        this.menuDatas = menuDatas;
        View content = LayoutInflater.from(context).inflate(R.layout.bubble_popup, null);
        ListView listView = content.findViewById(R.id.list_view);
        menuAdapter = new MenuAdapter(context, menuDatas);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(listener);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a touch outside the popup or
        // the Back key dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void markSort() {
        for (int i = 0; i < menuDatas.size(); i++) {
            // A row's flag picks its text colour in MenuData: rows 0-2 match sortKind, row 3 marks
            // ascending, row 4 marks descending, and later rows stay unselected. Example: sortKind
            // time with asc false selects rows 2 and 4.
            menuDatas.get(i).setSelected(i < SORT_KINDS.length ? SORT_KINDS[i] == sortKind : (i == 3 && asc) || (i == 4 && !asc));
        }
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The type parameter lets the wildcard list reach FileSortUtil with a concrete element type;
     * the list is sorted in place.
     */
    private <T extends BaseSortViewData> void sort(List<T> list) {
        if (list != null) {
            new FileSortUtil<T>().sort(sortKind, list, asc);
        }
    }

    public void notifyDataSetChanged() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * The list that the sort menu sorts from now on.
     */
    public void updateData(List<? extends BaseSortViewData> data) {
        this.data = data;
    }

    private static class MenuAdapter extends SimpleAdapter<MenuData> {

        MenuAdapter(Context context, List<MenuData> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.bubble_popup_item, parent, false);
            }
            MenuData item = getItem(position);
            ImageView icon = convertView.findViewById(R.id.icon);
            // A row with icon 0 hides the icon view. Visibility is set every time because the view
            // may be recycled from a row that had an icon.
            icon.setVisibility(item.getIconRes() == 0 ? View.GONE : View.VISIBLE);
            if (item.getIconRes() != 0) {
                icon.setImageResource(item.getIconRes());
            }
            TextView name = convertView.findViewById(R.id.name);
            name.setText(item.getName());
            name.setTextColor(ContextCompat.getColor(context, item.getTextColorRes()));
            // Callers read the tapped row's MenuData from the row's tag.
            convertView.setTag(item);
            return convertView;
        }

        @Override
        public void onClick(View v) {

        }
    }
}
