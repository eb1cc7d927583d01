/*
 * Plays a VideoView with overlay controls. setPath loads the video, the prepared callback hands
 * control to the listener, and the listener decides when to call startPlay. changePlayView is the
 * one place that matches the play icon to the VideoView and starts or stops the progress Runnable,
 * which refreshes the seek bar and the time text every 500 ms while playing. Completion, the play
 * button, startPlay and onStop all go through it, and onDestroy removes the Runnable. The listener
 * must be set before the video is prepared or fails, and before the back or rotate buttons are
 * tapped.
 */
package com.zenrivio.apptrans.view.play.videoplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.bean.VideoInfo;
import com.zenrivio.apptrans.play.video.listener.OnVideoControlListener;
import com.zenrivio.apptrans.util.DisplayUtils;
import com.zenrivio.apptrans.util.TimeUtil;
import com.zenrivio.apptrans.widget.ToastUIView;

/**
 * A VideoView with a title bar (back, title, rotate) and a bottom bar (play/pause, seek bar,
 * times); a tap on the video shows or hides the bars. The screen starts playback from
 * onStartPlay, once the video is ready.
 */
public class VideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final View controls;
    private final TextView title;
    private final TextView time;
    private final SeekBar seekBar;
    private final ImageView play;
    private OnVideoControlListener listener;
    /**
     * Reposts itself every 500 ms until changePlayView or onDestroy removes it; the max is reset
     * on each pass along with the position.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // The max is set before the progress, so the position is not clamped to an old max.
            seekBar.setMax(videoView.getDuration());
            seekBar.setProgress(videoView.getCurrentPosition());
            time.setText(TimeUtil.getHHMMSS(videoView.getCurrentPosition()) + " / " + TimeUtil.getHHMMSS(videoView.getDuration()));
            postDelayed(this, 500);
        }
    };

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.video_player_view, this);
        videoView = findViewById(R.id.video_view);
        controls = findViewById(R.id.video_controls);
        title = findViewById(R.id.video_title);
        time = findViewById(R.id.video_time);
        seekBar = findViewById(R.id.video_seek);
        play = findViewById(R.id.video_play);
        // Playback does not start on its own; the listener decides when to call startPlay.
        videoView.setOnPreparedListener(mp -> listener.onStartPlay());
        // At the end isPlaying is false, so this shows the pause icon and stops the progress loop.
        videoView.setOnCompletionListener(mp -> changePlayView());
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // does not call the completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            ToastUIView.makeText(context, R.string.video_player_error_toast, Toast.LENGTH_SHORT).show();
            listener.onRetry(what);
            return true;
        });
        videoView.setOnClickListener(v -> controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE));
        play.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
            // isPlaying is read after the call, so the icon and the loop follow the real state.
            changePlayView();
        });
        findViewById(R.id.video_back).setOnClickListener(v -> listener.onBack());
        findViewById(R.id.video_rotate).setOnClickListener(v -> listener.onFullScreen());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                // The progress Runnable's setProgress arrives with fromUser false, so only drags
                // seek and the refresh does not feed back into seekTo.
                if (fromUser) {
                    videoView.seekTo(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setOnVideoControlListener(OnVideoControlListener listener) {
        this.listener = listener;
    }

    public void setPath(VideoInfo videoInfo) {
        title.setText(videoInfo.getName());
        videoView.setVideoPath(videoInfo.getUrl());
    }

    /**
     * Starts where the screen last left this video (DisplayUtils), e.g. before Home was pressed.
     */
    public void startPlay() {
        // The stored position is cast to int; zero or less plays from the start.
        int position = (int) DisplayUtils.getCurrentPosition();
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        changePlayView();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void onStop() {
        videoView.pause();
        changePlayView();
    }

    public void onDestroy() {
        // The pending refresh is removed before stopping, so the Runnable does not touch a stopped
        // VideoView.
        removeCallbacks(progress);
        videoView.stopPlayback();
    }

    private void changePlayView() {
        boolean playing = videoView.isPlaying();
        play.setImageResource(playing ? R.mipmap.music_task_playing : R.mipmap.music_task_pause);
        // Removing first keeps at most one loop posted; posting twice would double the refresh
        // rate.
        removeCallbacks(progress);
        if (playing) {
            post(progress);
        }
    }
}
