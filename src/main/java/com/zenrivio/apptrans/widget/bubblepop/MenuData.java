/*
 * Holds one popup row's display state: the text colour is chosen from the selected flag each time
 * it is asked for, so changing the flag and redrawing is enough to recolour a row.
 */
package com.zenrivio.apptrans.widget.bubblepop;

import com.zenrivio.apptrans.R;

/**
 * One row of a BubbleWithArrowPopup: label, icon (0 for none) and the text colours for the plain
 * and the selected state.
 */
public class MenuData {
    private String name;
    private int iconRes;
    private int unSelectedColorRes;
    private int selectedColorRes;
    private boolean selected;

    public MenuData(String name, int iconRes) {
        // Uses the sort menu's two colours, so rows built with this constructor take the selected
        // colour once marked.
        this(name, iconRes, R.color.sort_un_selected_color, R.color.sort_selected_color);
    }

    public MenuData(String name, int iconRes, int unSelectedColorRes, int selectedColorRes) {
        this.name = name;
        this.iconRes = iconRes;
        this.unSelectedColorRes = unSelectedColorRes;
        this.selectedColorRes = selectedColorRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTextColorRes() {
        // Resolved at call time, so a row changes colour only when its adapter draws it again.
        return selected ? selectedColorRes : unSelectedColorRes;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
