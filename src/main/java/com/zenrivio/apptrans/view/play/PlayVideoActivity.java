/*
 * Landscape, full-screen video player screen. It hides the floating music player, reads a
 * VideoViewData from the "play_video" JSON extra and hands its name, URL and album id to
 * VideoPlayer. The player's control callbacks start playback, toggle orientation or leave the
 * screen. A receiver for system-dialog broadcasts saves the playback position in DisplayUtils and
 * stops the player when Home or recent apps is pressed. onDestroy resets the saved position only
 * when clearing was flagged, which the back paths do.
 */
package com.zenrivio.apptrans.view.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.bean.VideoInfo;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.apptrans.play.video.listener.OnVideoControlListener;
import com.zenrivio.apptrans.util.DisplayUtils;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.play.videoplayview.VideoPlayer;
import com.zenrivio.apptrans.viewmodel.manager.VideoViewData;

public class PlayVideoActivity extends BaseActivity {

	private VideoPlayer player;
	private InnerRecevier innerReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtils.landscape(this);
		// The landscape flag set false here is set back to true only in onDestroy, and only when
		// clearing is flagged.
		DisplayUtils.setLandscape(false);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_player_activity);
		// Hides the floating music window for as long as the video screen is in front.
		controlMusicPlayFloatWindow(false);
		player = findViewById(R.id.player);
		String data = getIntent().getStringExtra("play_video");
		// A missing or empty extra gives the player no path to play.
		if(!TextUtils.isEmpty(data)){
			VideoViewData videoInfo = new Gson().fromJson(data, new TypeToken<VideoViewData>(){}.getType());
			play(videoInfo);
		}
		fullscreen();
		registReceiver();
	}

	private void controlMusicPlayFloatWindow(boolean show) {
		MusicPlayFloatEventMessage message = new MusicPlayFloatEventMessage();
		message.setShow(show);
		message.setExistShow(true);
		EventBusSendMsg.post(message);
	}

	private void registReceiver(){
		innerReceiver = new InnerRecevier();
		//IntentFilter主要用于过滤接受到的Intent，仅匹配上的Intent才会被接收。参数String：要匹配的Intent属性。参数描述：匹配监听系统关闭窗口事件。
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		//注册广播
		registerReceiver(innerReceiver, intentFilter);
	}

	private void play(VideoViewData videoViewData){
		// The control listener is attached before setPath, so the player's callbacks are in place
		// when the video is set.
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
				DisplayUtils.toggleScreenOrientation(PlayVideoActivity.this);
				// Clearing is switched off so a destroy that follows an orientation toggle keeps
				// the saved position.
				DisplayUtils.setClearCurrentPosition(false);
			}

			@Override
			public void onBack() {
				DisplayUtils.setClearCurrentPosition(true);
				PlayVideoActivity.this.finish();
			}
		});

		VideoInfo videoInfo = new VideoInfo(videoViewData.getName(),videoViewData.getUrl(),videoViewData.getAlbumId());
		player.setPath(videoInfo);
	}

	/**
	 * Hides the status bar and navigation bar and lets the layout extend under them; immersive
	 * sticky brings the bars back only briefly when the user swipes from an edge.
	 */
	private void fullscreen(){
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait clears the fullscreen flag so the status bar shows again; landscape sets it
		// back.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Flags clearing so onDestroy resets the saved position to 0 instead of keeping it for a
		// later resume.
		DisplayUtils.setClearCurrentPosition(true);
		PlayVideoActivity.this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the player whenever the screen leaves view, including after the Home or
		// recent-apps handling.
		player.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only flagged exits reset the saved position and the landscape flag, so after Home or
		// recent apps the stored position is kept.
		if(DisplayUtils.isClearCurrentPosition()){
			DisplayUtils.setCurrentPosition(0);
			DisplayUtils.setLandscape(true);
		}
		if (innerReceiver != null) {
			unregisterReceiver(innerReceiver);
		}
		player.onDestroy();
	}
	
	/**
	 * Home and recent apps are handled the same way, by saving the current position and stopping
	 * the player; other reasons and broadcasts without a reason are ignored.
	 */
	class InnerRecevier extends BroadcastReceiver {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						DisplayUtils.setCurrentPosition(player.getCurrentPosition());
						player.onStop();
					} else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
						DisplayUtils.setCurrentPosition(player.getCurrentPosition());
						player.onStop();
					}
				}
			}
		}
	}
}
