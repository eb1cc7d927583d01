/*
 * Adds a fading spinner overlay to an activity's content view and later fades it out and removes
 * it. Both show and stop find the overlay by its view id, R.id.loading_data_anim, so no view is
 * held between calls and one instance can serve several activities. stop clears that id at once,
 * which lets a later show add a fresh overlay while the old one is still fading. The listener is
 * read when stop starts, and it is told of the fade-out's start, end or cancel after the overlay's
 * own removal.
 */
package com.zenrivio.apptrans.view.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrivio.apptrans.R;

/**
 * Loading overlay of the explore and transfer screens: show fades a spinner in over the activity's
 * content (once, however often it is called), stop fades it out and removes it. A listener given
 * to setAnimListener hears the fade-out.
 */
public class LoadingDataAnim {

    /**
     * Null means nobody is told about the fade-out.
     */
    private Animator.AnimatorListener animListener;

    public void show(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The id lookup is the guard that makes repeated show calls add a single overlay.
        if (content == null || content.findViewById(R.id.loading_data_anim) != null) {
            return;
        }
        // Inflated against content without attaching, so the content's layout params apply; it is
        // added by the next line after its alpha is set to 0.
        View overlay = LayoutInflater.from(activity).inflate(R.layout.loading_data_anim, content, false);
        overlay.setAlpha(0f);
        content.addView(overlay);
        // setListener(null) drops any listener left on this view's property animator, so an
        // earlier fade-out's callbacks cannot fire for this fade-in.
        overlay.animate().alpha(1f).setDuration(200).setListener(null).start();
    }

    public void stop(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = content == null ? null : content.findViewById(R.id.loading_data_anim);
        if (overlay == null) {
            return;
        }
        // A second stop during the fade does not fade again.
        overlay.setId(View.NO_ID);
        // Copied now, so a later setAnimListener call does not change who hears this fade.
        Animator.AnimatorListener listener = animListener;
        overlay.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The overlay is removed on end and on cancel alike, so a cancelled fade never
                // leaves it on screen.
                content.removeView(overlay);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                content.removeView(overlay);
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }
        }).start();
    }

    public void setAnimListener(Animator.AnimatorListener listener) {
        this.animListener = listener;
    }
}
