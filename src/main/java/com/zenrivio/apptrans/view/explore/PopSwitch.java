/*
 * Asks ExplorePresenter for the explore categories, which it hands back through showCategroy into
 * categories. It then builds one menu row per category and marks the one equal to currentCategory.
 * Picking another category launches its screen and finishes the current activity; picking the
 * current one only closes the popup. The arrow is turned 180 degrees while the popup is open and
 * set back to 0 on dismiss.
 */
package com.zenrivio.apptrans.view.explore;

import android.app.Activity;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.apptrans.presenter.ExplorePresenter;
import com.zenrivio.apptrans.view.viewinterface.IExploreView;
import com.zenrivio.apptrans.viewmodel.expore.ExploreVM;
import com.zenrivio.apptrans.viewmodel.expore.LauchExploreDetail;
import com.zenrivio.apptrans.widget.bubblepop.BubbleWithArrowPopup;
import com.zenrivio.apptrans.widget.bubblepop.MenuData;

import java.util.ArrayList;
import java.util.List;

/**
 * The category switcher under a screen's title: the explore categories with the current one
 * marked; another one opens its screen in place of this one. The title arrow points up while open.
 */
public class PopSwitch implements IExploreView {
    private final Activity activity;
    private final List<ExploreVM> categories = new ArrayList<>();
    private BubbleWithArrowPopup popup;

    public PopSwitch(Activity activity) {
        this.activity = activity;
    }

    public void showPop(Guideline anchor, String currentCategory, ImageView arrow) {
        // The rows below are built from whatever showCategroy has added to categories by the time
        // loadData returns.
        new ExplorePresenter<>(this).loadData();
        List<MenuData> rows = new ArrayList<>();
        for (ExploreVM category : categories) {
            MenuData row = new MenuData(category.getTitle(), category.getIconId());
            row.setSelected(category.getCategory().equals(currentCategory));
            rows.add(row);
        }
        popup = new BubbleWithArrowPopup(activity, rows, (parent, view, position, id) -> {
            popup.dismiss();
            // position indexes categories directly, because the rows were built from it in the
            // same order.
            if (!categories.get(position).getCategory().equals(currentCategory)) {
                new LauchExploreDetail().lauch(activity, categories.get(position));
                activity.finish();
            }
        });
        popup.setOnDismissListener(() -> arrow.setRotation(0));
        arrow.setRotation(180);
        popup.showAsDropDown(anchor);
    }

    @Override
    public void showCategroy(List<ExploreVM> categroy) {
        categories.addAll(categroy);
    }

    /**
     * Counts are not shown in this menu, so this stays empty.
     */
    @Override
    public void showCountAsync(ExploreVM exploreVM) {
    }
}
