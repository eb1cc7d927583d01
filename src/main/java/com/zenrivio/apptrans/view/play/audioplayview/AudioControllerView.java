/*
 * Drives the audio player's control bar and keeps it in step with the player. Clicks go out to the
 * OnAudioControListener given in setOnAudioControListener, and the player pushes its state back
 * through changeRulerView, changePlayView and updateProgress. Every click handler calls the
 * listener directly, so it must be set before any button can be pressed. While the user drags the
 * seek bar, a tracking flag keeps updateProgress off the bar; on release, the chosen position goes
 * to a new AudioPlayProxy.
 */
package com.zenrivio.apptrans.view.play.audioplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.play.audio.AudioPlayProxy;
import com.zenrivio.apptrans.play.audio.listener.OnAudioControListener;
import com.zenrivio.apptrans.util.TimeUtil;

/**
 * The player's controls: seek bar with times, then mode, previous, play/pause, next and play list.
 */
public class AudioControllerView extends LinearLayout {
    // 0 cycle, 1 single, 2 shuffle
    public int mModel;
    private OnAudioControListener listener;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;
    private final ImageView play;
    private final ImageView mode;
    /**
     * True from touch start to touch stop; while it is set, updateProgress leaves the bar alone.
     */
    private boolean tracking;

    public AudioControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.audio_controller_view, this);
        seekBar = findViewById(R.id.audio_seek);
        currentTime = findViewById(R.id.audio_current_time);
        totalTime = findViewById(R.id.audio_total_time);
        play = findViewById(R.id.audio_play);
        mode = findViewById(R.id.audio_mode);
        play.setOnClickListener(v -> listener.playOrPause());
        findViewById(R.id.audio_previous).setOnClickListener(v -> listener.onPrevious());
        findViewById(R.id.audio_next).setOnClickListener(v -> listener.onNext());
        findViewById(R.id.audio_list).setOnClickListener(v -> listener.onShowPlayList());
        mode.setOnClickListener(v -> {
            // The mode steps 0, 1, 2, 0: for example, shuffle (2) becomes (2 + 1) % 3 = 0, cycle.
            // The icon and mModel change before the listener hears the new mode.
            changeRulerView((mModel + 1) % 3);
            listener.onChangedPlayRuler(mModel);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Runs both for drags and for setProgress calls from updateProgress, so the label
                // follows both.
                currentTime.setText(TimeUtil.getHHMMSS(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                // Seeks once, on release, in the same unit as the duration passed to
                // updateProgress.
                new AudioPlayProxy().seekTo(bar.getProgress());
            }
        });
    }

    public void setOnAudioControListener(OnAudioControListener listener) {
        this.listener = listener;
    }

    public void changeRulerView(int model) {
        mModel = model;
        // Any value other than 0 or 2 shows the single icon.
        mode.setImageResource(model == 0 ? R.mipmap.music_play_list_black
                : model == 2 ? R.mipmap.music_play_random_black : R.mipmap.music_play_single_black);
    }

    public void changePlayView(boolean playing) {
        play.setImageResource(playing ? R.mipmap.music_task_playing : R.mipmap.music_task_pause);
    }

    public void updateProgress(int progress, long duration) {
        totalTime.setText(TimeUtil.getHHMMSS(duration));
        // The finger wins while it drags the bar.
        if (!tracking) {
            // The max is set before the progress, so setProgress is not clamped to an older,
            // shorter max.
            seekBar.setMax((int) duration);
            seekBar.setProgress(progress);
        }
    }
}
