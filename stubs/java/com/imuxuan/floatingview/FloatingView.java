// Stand-in for FloatingView (com.imuxuan:floatingview, not served; the app used a copy holding its floating music player).
package com.imuxuan.floatingview;

import android.app.Activity;

/**
 * Keeps the one floating music window and moves it onto the started activity.
 */
public class FloatingView {

    private static final FloatingView instance = new FloatingView();

    private MusicFloatWindow window;

    public static FloatingView get() {
        return instance;
    }

    /**
     * Creates the window unless there is one. It shows nothing until showWindows.
     */
    public FloatingView add() {
        if (window == null) {
            window = new MusicFloatWindow(this);
        }
        return this;
    }

    public FloatingView attach(Activity activity) {
        if (window != null) {
            window.attach(activity);
        }
        return this;
    }

    public FloatingView detach(Activity activity) {
        if (window != null) {
            window.detach(activity);
        }
        return this;
    }

    /**
     * The window, or null when none was added or it was destroyed.
     */
    public MusicFloatWindow getView() {
        return window;
    }

    void remove(MusicFloatWindow window) {
        if (this.window == window) {
            this.window = null;
        }
    }
}
