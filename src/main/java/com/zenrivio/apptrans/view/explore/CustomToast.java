/*
 * Drives an in-layout banner that reports how many items were sent and hides itself after five
 * seconds or on a tap. The views are looked up in the host activity's current content, so the
 * constructor must run after setContentView. The Handler binds to the constructing thread's
 * looper, so the object must be built on the main thread.
 */
package com.zenrivio.apptrans.view.explore;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

/**
 * 自定义toast
 */
public class CustomToast {

    private static final String TAG = CustomToast.class.getName();

    private Activity activity;
    private TextView tvSeeNow;
    private View allBg;
    private ConstraintLayout constraintLayout;
    private TextView tvCount;
    private Handler handler;

    /**
     * showToast posts this to hide the banner; a failure while hiding is logged instead of thrown.
     */
    Runnable runnableForToast = new Runnable() {
        @Override
        public void run() {
            try {
                constraintLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "CustomToast:" + e.getMessage());
            }
        }
    };

    CustomToast(Activity activity) {
        this.activity = activity;
        this.tvSeeNow = this.activity.findViewById(R.id.see_now);
        this.allBg = this.activity.findViewById(R.id.all_bg);
        this.constraintLayout = this.activity.findViewById(R.id.include_show_toast);
        this.tvCount = this.activity.findViewById(R.id.content);
        this.handler = new Handler();
    }

    public void showToast(int count) {
        // Counts above one take the plural string, and anything else, including zero, takes the
        // singular. For a count of 3, the toast_sended_s format receives "3".
        if (count > 1) {
            tvCount.setText(StringUtils.format(activity.getString(R.string.toast_sended_s), String.valueOf(count)));
        } else {
            tvCount.setText(StringUtils.format(activity.getString(R.string.toast_sended), String.valueOf(count)));

        }
        constraintLayout.setVisibility(View.VISIBLE);
        // Removing the pending hide before posting restarts the timer, so rapid calls keep the
        // banner up until 5000 ms after the last one.
        handler.removeCallbacks(runnableForToast);
        handler.postDelayed(runnableForToast, 5000);
        // A tap on all_bg hides the banner at once and cancels the timer so it does not fire
        // later. The listener is replaced on every call.
        this.allBg.setOnClickListener(view -> {
            constraintLayout.setVisibility(View.GONE);
            handler.removeCallbacks(runnableForToast);
        });
    }

}
