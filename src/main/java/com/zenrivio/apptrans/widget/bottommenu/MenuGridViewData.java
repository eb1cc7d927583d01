/*
 * Holds one bottom-menu action as plain mutable state: the name and icon are fixed at
 * construction, and only the enabled flag can change later.
 */
package com.zenrivio.apptrans.widget.bottommenu;

/**
 * One action of the bottom selection menu: its label, its icon (which also identifies the action)
 * and whether it can be tapped.
 */
public class MenuGridViewData {
    private String name;
    private int imgId;
    /**
     * Starts true, so an action can be tapped until setEnable(false) is called.
     */
    private boolean enable = true;

    public MenuGridViewData(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public String getName() {
        return name;
    }

    public int getImgId() {
        return imgId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
