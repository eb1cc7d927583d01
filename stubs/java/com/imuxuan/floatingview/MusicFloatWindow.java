// Stand-in for the floating music player of the app's FloatingView copy (com.imuxuan:floatingview, not served).
package com.imuxuan.floatingview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A round music button at the bottom right of the started activity. It shows once the player
 * screen has closed with music left to play (showWindows), hides while the player screen is in
 * front (pauseWindow) and while the app is in the background. A tap opens the player screen
 * through the same broadcast as the music notification.
 */
public class MusicFloatWindow {

    static final String SHOW_PLAY_PAGE = "com.zenrivio.apptrans.broadcast.SHOWPLAYPAGE";

    private final FloatingView owner;
    private boolean shown;
    private boolean foreground = true;
    private WeakReference<View> view = new WeakReference<>(null);

    MusicFloatWindow(FloatingView owner) {
        this.owner = owner;
    }

    void attach(Activity activity) {
        removeView();
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        int size = dp(activity, 52);
        TextView button = new TextView(activity);
        button.setText("\u266B");
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setGravity(Gravity.CENTER);
        GradientDrawable disc = new GradientDrawable();
        disc.setShape(GradientDrawable.OVAL);
        disc.setColor(Color.parseColor("#175CFF"));
        button.setBackground(disc);
        button.setOnClickListener(v -> activity.sendBroadcast(new Intent(SHOW_PLAY_PAGE).setPackage(activity.getPackageName())));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.END);
        params.setMargins(0, 0, dp(activity, 16), dp(activity, 96));
        content.addView(button, params);
        view = new WeakReference<>(button);
        update();
    }

    void detach(Activity activity) {
        View current = view.get();
        if (current != null && current.getContext() == activity) {
            removeView();
        }
    }

    public void showWindows() {
        shown = true;
        update();
    }

    public void pauseWindow() {
        shown = false;
        update();
    }

    /**
     * The app came to the front (show) or went to the background.
     */
    public void controlMusicPlayFloatWindow(boolean show, Activity activity) {
        foreground = show;
        update();
    }

    public void destroyFloatWindow() {
        removeView();
        owner.remove(this);
    }

    private void update() {
        View current = view.get();
        if (current != null) {
            current.setVisibility(shown && foreground ? View.VISIBLE : View.GONE);
        }
    }

    private void removeView() {
        View current = view.get();
        if (current != null && current.getParent() instanceof ViewGroup) {
            ((ViewGroup) current.getParent()).removeView(current);
        }
        view = new WeakReference<>(null);
    }

    private static int dp(Activity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }
}
