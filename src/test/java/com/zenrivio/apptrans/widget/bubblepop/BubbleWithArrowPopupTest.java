/*
 * Builds BubbleWithArrowPopup over three rows and a stub RecyclerView adapter, then clicks entries
 * of its menu ListView. It checks the row order, how often the adapter announced a change, which
 * entry is marked selected, and whether the select callback runs. Both popups share the same rows
 * list, so the second one starts from the order the first left behind.
 */
package com.zenrivio.apptrans.widget.bubblepop;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.SortKind;
import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BubbleWithArrowPopupTest {

    /**
     * The sort menu of the file and audio lists sorts the list it was given in place and refreshes
     * its adapter: "Size" sorts by size in the current (ascending) order, "Descending" reverses
     * it; "Select" is offered only with a select callback.
     */
    @Test
    public void sortMenuSortsTheGivenList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sizes give a different order than the names, so each sort is visible: ascending by
        // size gives c a b, and reversed gives b a c.
        List<BaseSortViewData> rows = new ArrayList<>();
        rows.add(row("b", 30));
        rows.add(row("c", 10));
        rows.add(row("a", 20));
        int[] notified = {0};
        // Counts notifyDataSetChanged calls; each of the two sort clicks must cause exactly one.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified[0]++;
            }
        };
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                // The adapter is only observed and never attached to a RecyclerView, so no view
                // holder is ever created.
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
        adapter.registerAdapterDataObserver(observer);
        // The last argument is the select callback. With null the menu has five entries; with a
        // callback it has a sixth entry at position 5.
        BubbleWithArrowPopup popup = new BubbleWithArrowPopup(activity, true, SortKind.name, rows, adapter, null);
        ListView menu = popup.getContentView().findViewById(R.id.list_view);
        assertEquals(5, menu.getAdapter().getCount());

        // Position 1 is Size; position 4, clicked next, is Descending.
        click(menu, 1);
        assertEquals("c a b", names(rows));
        click(menu, 4);
        assertEquals("b a c", names(rows));
        assertEquals(2, notified[0]);
        // After Descending, entry 1 (Size) is still the one marked selected, so changing direction
        // keeps the sort kind.
        assertTrue(((MenuData) menu.getAdapter().getItem(1)).isSelected());

        boolean[] selected = {false};
        ListView withSelect = new BubbleWithArrowPopup(activity, true, SortKind.name, rows, adapter, () -> selected[0] = true)
                .getContentView().findViewById(R.id.list_view);
        // Select runs the callback and leaves the row order as it was.
        click(withSelect, 5);
        assertTrue(selected[0]);
        assertEquals("b a c", names(rows));
    }

    private static void click(ListView menu, int position) {
        // getView builds the row so performItemClick has a view to pass; the position doubles as
        // the id.
        View row = menu.getAdapter().getView(position, null, menu);
        menu.performItemClick(row, position, position);
    }

    private static BaseSortViewData row(String name, long size) {
        BaseSortViewData data = new BaseSortViewData();
        data.setName(name);
        data.setSize(size);
        return data;
    }

    private static String names(List<BaseSortViewData> rows) {
        StringBuilder text = new StringBuilder();
        for (BaseSortViewData row : rows) {
            text.append(text.length() == 0 ? "" : " ").append(row.getName());
        }
        return text.toString();
    }
}
