/*
 * Wraps the intent's data URI in a VideoViewData, then stores it as the JSON extra "play_video"
 * before PlayVideoActivity's onCreate runs, so the player gets it like any other video.
 */
package com.zenrivio.apptrans.view.activity;

import android.net.Uri;
import android.os.Bundle;

import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.view.play.PlayVideoActivity;
import com.zenrivio.apptrans.viewmodel.manager.VideoViewData;

/**
 * Plays the video at the intent's data URL (a file on the connected computer or the web), streamed,
 * in the phone's video player.
 */
public class VideoWebViewActivity extends PlayVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri uri = getIntent().getData();
        VideoViewData video = new VideoViewData();
        // The name is the URI's last path segment, for example "a.mp4" for ".../movies/a.mp4".
        video.setName(uri.getLastPathSegment());
        video.setUrl(uri.toString());
        // Set before super.onCreate so the extra is already on the intent when the parent starts.
        getIntent().putExtra("play_video", FastTransJson.toJson(video));
        super.onCreate(savedInstanceState);
    }
}
