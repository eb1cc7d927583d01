package com.zenrivio.apptrans.view.activity;

import android.net.Uri;
import android.os.Bundle;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.bean.VideoInfo;
import com.zenrivio.apptrans.play.video.listener.OnVideoControlListener;
import com.zenrivio.apptrans.util.DisplayUtils;
import com.zenrivio.apptrans.view.play.videoplayview.VideoPlayer;

/**
 * Plays the video at the intent's data URL (a file on the connected computer or the web), streamed.
 */
public class VideoWebViewActivity extends BaseActivity {
    private VideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_activity);
        player = findViewById(R.id.player);
        player.setOnVideoControlListener(new OnVideoControlListener() {
            @Override
            public void onStartPlay() {
                player.startPlay();
            }

            @Override
            public void onRetry(int code) {
            }

            @Override
            public void onFullScreen() {
                DisplayUtils.toggleScreenOrientation(VideoWebViewActivity.this);
            }

            @Override
            public void onBack() {
                finish();
            }
        });
        Uri uri = getIntent().getData();
        player.setPath(new VideoInfo(uri.getLastPathSegment(), uri.toString(), null));
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.onDestroy();
    }
}
