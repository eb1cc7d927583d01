/*
 * setData shows the "used of total" text at once, but showBar passes the seven segment sizes to
 * the LineProgressBar only once the bar has a width. The current SdcardData is kept in a field, so
 * a later layout can redraw the bar from it. A listener on the bar calls showBar again whenever
 * the bar's width changes.
 */
package com.zenrivio.apptrans.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.FileSizeFormatUtil;
import com.zenrivio.apptrans.util.StringUtils;

/**
 * Storage of the phone: "used of total" and a LineProgressBar split into photos, audio, videos,
 * documents, apps, other and free space. The bar needs its width, so data set before the first
 * layout is drawn once the view is laid out.
 */
public class SdcardCapacityView extends LinearLayout {

    private SdcardData sdcardData = new SdcardData();
    private TextView text;
    private LineProgressBar bar;

    public SdcardCapacityView(Context context) {
        super(context);
        init(context);
    }

    public SdcardCapacityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.sdcard_capacity_view, this);
        text = findViewById(R.id.sdcard_capacity_text);
        bar = findViewById(R.id.sdcard_capacity_bar);
        bar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a change of width counts, so moves and height changes do not redraw the bar.
            if (right - left != oldRight - oldLeft) {
                // showBar is posted rather than called inside the layout callback, so it runs
                // after the layout pass has finished.
                post(this::showBar);
            }
        });
    }

    public SdcardData getSdcardData() {
        return sdcardData;
    }

    public void setData(SdcardData data) {
        this.sdcardData = data;
        // Used is total minus free: 64 GB total with 20 GB free gives 44 GB used.
        long used = data.totalSpace - data.freeSpace;
        text.setText(StringUtils.format(getContext().getString(R.string.sdcard_capacity_used), FileSizeFormatUtil.format(used), FileSizeFormatUtil.format(data.totalSpace)));
        // Before the first layout the width is 0, so the bar is left to the layout listener, which
        // reads the field set above.
        if (bar.getWidth() > 0) {
            showBar();
        }
    }

    /**
     * Seven values, one per colour of the bar; "other" is what is used beyond the known categories.
     */
    private void showBar() {
        SdcardData d = sdcardData;
        // A total of zero, the default when it is never set, leaves the bar as it was.
        if (d.totalSpace <= 0) {
            return;
        }
        long known = d.photoCapacity + d.audioCapacity + d.videoCapacity + d.documentCapacity + d.appCapacity;
        // With 64 total, 20 free and 30 in the five categories, other is 14. If the categories add
        // up to more than is used, other is 0 rather than negative.
        long other = Math.max(0, d.totalSpace - d.freeSpace - known);
        // The order matters: the bar gets photos, audio, videos, documents, apps, other and free,
        // in the order of its colours.
        bar.stopAnim(d.totalSpace, new long[]{d.photoCapacity, d.audioCapacity, d.videoCapacity,
                d.documentCapacity, d.appCapacity, other, d.freeSpace});
    }

    public static class SdcardData {
        private long totalSpace;
        private long freeSpace;
        private long photoCapacity;
        private long audioCapacity;
        private long videoCapacity;
        private long documentCapacity;
        private long appCapacity;

        public void setTotalSpace(long totalSpace) {
            this.totalSpace = totalSpace;
        }

        public void setFreeSpace(long freeSpace) {
            this.freeSpace = freeSpace;
        }

        public void setPhotoCapacity(long photoCapacity) {
            this.photoCapacity = photoCapacity;
        }

        public void setAudioCapacity(long audioCapacity) {
            this.audioCapacity = audioCapacity;
        }

        public void setVideoCapacity(long videoCapacity) {
            this.videoCapacity = videoCapacity;
        }

        public void setDocumentCapacity(long documentCapacity) {
            this.documentCapacity = documentCapacity;
        }

        public void setAppCapacity(long appCapacity) {
            this.appCapacity = appCapacity;
        }
    }
}
