/*
 * Full-screen audio player screen that mirrors and drives a shared AudioPlayProxy. On creation it
 * can jump to the track given by the intent's "position" extra, then shows the current song's
 * title, artist, cover and play state. After that it repaints whenever a MusicPlayEventMessage
 * arrives on the main thread. Controller buttons, playlist rows and the play-mode label pass user
 * actions to the proxy, and the chosen play mode is stored in shared preferences under "ruler".
 * Progress reaches the controller only between onResume and onPause, and onDestroy either asks for
 * the floating player to be shown again or calls the proxy's removeTaskBar.
 */
package com.zenrivio.apptrans.view.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.AudioPlayListAdapter;
import com.zenrivio.apptrans.animate.BlurTransformation;
import com.zenrivio.apptrans.cmodel.audio.CAudioModel;
import com.zenrivio.apptrans.cmodel.common.MediaThumbnail;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.apptrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.apptrans.play.audio.AudioPlayProxy;
import com.zenrivio.apptrans.play.audio.listener.OnAudioControListener;
import com.zenrivio.apptrans.play.audio.listener.ProgressCallback;
import com.zenrivio.apptrans.util.BitmapSamper;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.activity.BaseActivity;
import com.zenrivio.apptrans.view.customcontrol.CircleImageView;
import com.zenrivio.apptrans.view.play.audioplayview.AudioControllerView;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;
import com.imuxuan.floatingview.FloatingView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ProgressCallback so the proxy can push playback progress into the controller view
 * while the callback is registered.
 */
public class PlayAudioActivity extends BaseActivity implements ProgressCallback {

    private static final String TAG = PlayAudioActivity.class.getName();
    private ImageView backImg;
    private ImageView bottomShadow;
    private TextView closeAudioTex;
    private TextView playPatternTex;
    private TextView titleTex;
    private View transparentBg;
    ImageView frostedGlass;
    private TextView singerTxt;
    private Guideline playListLocateGuideLine;
    private RecyclerView audioListView;
    private AudioControllerView audioControllerView;
    private AudioPlayProxy audioPlayProxy;
    private AudioPlayListAdapter audioPlayListAdapter;
    private CircleImageView ivRevolve;
    /**
     * Built once, the first time the play state is 4; after that it is only paused, resumed,
     * restarted or cancelled, never rebuilt.
     */
    private ObjectAnimator rotateAnimation;
    /**
     * Last rotation angle reported by the update listener; it only sets the start and end of the
     * range when the animator is first built, so a first build gives -360 to 0.
     */
    private float currentAnimatorValue = 0f;
    /**
     * True from the moment the playlist panel starts opening until a close is requested; taps on
     * the transparent background close the panel only while it is set.
     */
    private boolean playListUp;
    /**
     * Cover URL last passed to the loader; a repeated URL is skipped so the cover and blurred
     * background are not faded and rebuilt on every event.
     */
    private String lastThumbnailUrl;
    /**
     * Set only when a removal leaves the playlist empty and the screen finishes; it selects the
     * removeTaskBar branch in onDestroy instead of re-showing the floating player.
     */
    private boolean outAudioPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);
        // initData must run before initView, because initView builds the adapter from the proxy's
        // playlist and pushes the saved play mode into the proxy.
        initData();
        initView();
        EventBus.getDefault().register(this);
        // A value of -1 means no track was requested, so the screen only shows whatever song the
        // proxy already has.
        int position = getIntent().getIntExtra("position", -1);
        if (position != -1) {
            List<AudioViewData> playList = audioPlayProxy.getPlaylist();
            if (playList != null && playList.size() != 0) {
                // Every entry except the requested one gets play state 0, which leaves only that
                // row in its own state before skipPlay switches to it.
                for (int i = 0; i < playList.size(); i++) {
                    if (i != position) {
                        playList.get(i).setPlayState(0);
                    }
                }
                audioPlayProxy.skipPlay(position);
            } else {
                LogMessagerUtil.logERROR(TAG, "play list is null or size is 0");
                // Returning here skips the first updateView, so title, artist and cover stay empty
                // until a play event arrives.
                return;
            }
        }
        AudioViewData current = audioPlayProxy.getCurrentSong();
        if (current != null) {
            updateView(current, false);
        }
    }

    private void initData() {
        audioPlayProxy = new AudioPlayProxy();
    }

    private void initView() {
        ivRevolve = findViewById(R.id.iv_revolve);
        audioControllerView = findViewById(R.id.audio_controller);
        audioListView = findViewById(R.id.audio_paly_list);
        playListLocateGuideLine = findViewById(R.id.audio_play_list_locatie_line);
        closeAudioTex = findViewById(R.id.close_audio_playlist);
        bottomShadow = findViewById(R.id.iv_shadow_in_manager);
        playPatternTex = findViewById(R.id.play_pattern_des);
        titleTex = findViewById(R.id.audio_title);
        backImg = findViewById(R.id.back);
        transparentBg = findViewById(R.id.audio_play_transparent_bg);
        frostedGlass = findViewById(R.id.frosted_glass);
        singerTxt = findViewById(R.id.singer);
        setRecyleviewLayoutManager();
        readPlayRuler();
        audioControllerView.setOnAudioControListener(new OnAudioControListener() {
            @Override
            public void onChangedPlayRuler(int model) {
                saveRuler(model);
                changeRulerView(model);
            }

            @Override
            public void onPrevious() {
                audioPlayProxy.previous();
            }

            @Override
            public void onNext() {
                audioPlayProxy.next();
            }

            @Override
            public void onShowPlayList() {
                controlPlayListAnimate(true);
                showShadow(true);
            }

            @Override
            public void playOrPause() {
                audioPlayProxy.playOrpause();
            }
        });

        setListener();
    }


    /**
     * Reads the saved mode, which is 0 when nothing was stored yet, and pushes it to the label,
     * the controller view and the proxy so all three start in agreement.
     */
    private void readPlayRuler() {
        SharedPreferences rulerData = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        int model = rulerData.getInt("ruler", 0);
        changeRulerView(model);
        audioControllerView.changeRulerView(model);
        audioPlayProxy.setRule(model);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayEventMessage message) {
        this.updateView(message.getAudioViewData(), message.isRemoved());
    }

    /**
     * With remove set, only the list is refreshed, and the screen finishes if the playlist is now
     * empty. Otherwise it updates title, artist, cover, list scroll position and the play and
     * rotation state.
     */
    private void updateView(AudioViewData current, boolean remove) {
        // Reset on every call, so only a removal that empties the list leaves the flag set when
        // onDestroy runs.
        outAudioPlay = false;
        if (current == null) {
            return;
        }
        if (remove) {
            if (audioPlayProxy.playListIsEmpty()) {
                outAudioPlay = true;
                this.finish();
            }
            audioPlayListAdapter.notifyDataSetChanged();
            return;
        }
        titleTex.setText(current.getName());
        // When the artist is empty or contains "unknown", the singer text keeps its previous
        // value.
        if (!TextUtils.isEmpty(current.getArtist()) && !current.getArtist().contains("unknown")) {
            singerTxt.setText(current.getArtist());
        }
        loadIcon(current.getThumbnailUrl());
        int currentSongPosition = audioPlayProxy.getCurrentSongPosition();
        // -1 means the proxy has no current position, so the list is not scrolled.
        if (currentSongPosition != -1) {
            audioListView.smoothScrollToPosition(currentSongPosition);
        }
        audioPlayListAdapter.notifyDataSetChanged();
        onPlayStateChanged(current);
    }

    private void onPlayStateChanged(AudioViewData current) {
        int currentSongPlayState = current.getPlayState();
        // States -1 and 1 leave the view untouched; 4 starts the rotation, any other state pauses it.
        switch (currentSongPlayState) {
            case -1:
            case 1:
                break;
            case 4:
                startAnimate();
                audioControllerView
                        .changePlayView(true);
                break;
            default:
                pasueAnimate();
                audioControllerView
                        .changePlayView(false);
                break;
        }

    }

    /**
     * Wires the panel close label, the back arrow, the transparent background and the play-mode
     * label.
     */
    private void setListener() {
        this.closeAudioTex.setOnClickListener(view -> {
            controlPlayListAnimate(false);
            // The close label disables itself so taps during the 500 ms close animation cannot
            // start another one; opening the panel makes it clickable again.
            closeAudioTex.setClickable(false);
        });

        backImg.setOnClickListener(view -> this.finish());

        transparentBg.setOnClickListener(view -> {
            if (playListUp) {
                closeAudioTex.setClickable(false);
                controlPlayListAnimate(false);
            }
        });

        playPatternTex.setOnClickListener(view -> changeRuler());

    }

    /**
     * On API 19 and above pause keeps the current angle so resume carries on from it; below that,
     * cancel stops the animator, and startAnimate later restarts it from the start of its range.
     */
    private void pasueAnimate() {
        if (this.rotateAnimation != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.rotateAnimation.pause();
            } else {
                this.rotateAnimation.cancel();
            }
        }
    }

    /**
     * Reuses an existing animator where it can. Otherwise it builds a linear rotation of the cover
     * over currentAnimatorValue-360 to currentAnimatorValue, one full turn every 20000 ms,
     * repeating forever, with each frame's angle stored back into currentAnimatorValue.
     */
    private void startAnimate() {
        if (this.rotateAnimation != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.rotateAnimation.resume();
            } else {
                this.rotateAnimation.start();
            }
            return;
        }
        rotateAnimation = ObjectAnimator.ofFloat(ivRevolve, "rotation", currentAnimatorValue - 360, currentAnimatorValue);
        rotateAnimation
                .setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(20000);
        rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimation.addUpdateListener(animation -> {
            currentAnimatorValue = (float) animation
                    .getAnimatedValue();

        });
        rotateAnimation.start();
    }

    /**
     * The proxy gets the new mode at once; apply writes the preference asynchronously, and
     * readPlayRuler reads it back on the next launch.
     */
    private void saveRuler(int ruler) {
        audioPlayProxy.setRule(ruler);
        SharedPreferences rulerData = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = rulerData.edit();
        edit.putInt("ruler", ruler);
        edit.apply();
    }

    // Cycles the play mode: 0 (list cycle) -> 1 (single) -> 2 (shuffle) -> 0.
    private void changeRuler() {
        // A mode outside 0 to 2 matches no branch and is saved and shown unchanged.
        if (audioControllerView.mModel == 0) {
            audioControllerView.mModel = 1;
        } else if (audioControllerView.mModel == 1) {
            audioControllerView.mModel = 2;
        } else if (audioControllerView.mModel == 2) {
            audioControllerView.mModel = 0;
        }

        saveRuler(audioControllerView.mModel);
        changeRulerView(audioControllerView.mModel);
        audioControllerView.changeRulerView(audioControllerView.mModel);
    }

    /**
     * Any mode other than 0 or 2 is shown as single, so an unexpected stored value still gets an
     * icon and a label.
     */
    private void changeRulerView(int model) {
        Drawable drawable;
        switch (model) {
            case 0:
                drawable = getResources().getDrawable(
                        R.mipmap.music_play_list_black);
                playPatternTex.setText(R.string.audio_cycle);
                break;
            case 2:
                drawable = getResources().getDrawable(
                        R.mipmap.music_play_random_black);
                playPatternTex.setText(R.string.audio_shuffle);
                break;
            default:
                drawable = getResources().getDrawable(
                        R.mipmap.music_play_single_black);
                playPatternTex.setText(R.string.audio_single);
                break;
        }
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // icon would not show at its size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playPatternTex.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void onProgress(int progress, long duration) {
        audioControllerView.updateProgress(progress, duration);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check lets onDestroy run even when onCreate never reached the register
        // call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The cover's endless rotation would otherwise keep running, and this screen with it.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        // In the normal case the floating mini player is asked to reappear once this screen is
        // gone.
        if (!this.outAudioPlay) {
            MusicPlayFloatEventMessage message = new MusicPlayFloatEventMessage();
            message.setShow(true);
            EventBusSendMsg.post(message);
        } else {
            audioPlayProxy.removeTaskBar();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        audioPlayProxy.registerProgressCallback(this);
        // Pauses the floating view's window while this full player is in front.
        FloatingView.get().getView().pauseWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here stops the proxy from pushing progress into a screen that is no longer
        // visible.
        audioPlayProxy.unregisterProgressCallback(this);
    }

    private void setRecyleviewLayoutManager() {
        // A one-column grid gives a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        audioListView.setLayoutManager(gridLayoutManager);
        // The adapter gets the proxy's playlist, and row taps and removals go straight back to the
        // proxy by position or by item.
        audioPlayListAdapter = new AudioPlayListAdapter(this, audioPlayProxy.getPlaylist()) {
            @Override
            public void playCallback(int position) {
                audioPlayProxy.skipPlay(position);
            }

            @Override
            public void removeCallback(AudioViewData audio) {
                audioPlayProxy.removeItemFormPlaylist(audio);
            }
        };

        audioListView.setAdapter(audioPlayListAdapter);
        ((SimpleItemAnimator) audioListView.getItemAnimator())
                .setSupportsChangeAnimations(false);
    }

    private void showShadow(boolean show) {
        if (show) {
            closeAudioTex.setVisibility(View.VISIBLE);
            bottomShadow.setVisibility(View.VISIBLE);
        } else {
            closeAudioTex.setVisibility(View.INVISIBLE);
            bottomShadow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens or closes the playlist panel by animating the guideline's percent position over 500
     * ms: from 1.0 to 0.419 to open, and back to 1.0 to close.
     */
    private void controlPlayListAnimate(boolean show) {
        if (show) {
            playListUp = true;
            ValueAnimator flexAnim = ValueAnimator.ofFloat(1.0F, 0.419F);
            flexAnim.setInterpolator(new LinearInterpolator());
            flexAnim.setDuration(500).start();
            flexAnim
                    .addUpdateListener(animation -> playListLocateGuideLine
                            .setGuidelinePercent((float) animation
                                    .getAnimatedValue()));

            // Once the panel is open the list scrolls to the current song, so the playing row is
            // in view.
            flexAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    int positon = audioPlayProxy.getCurrentSongPosition();
                    if (positon != -1) {
                        audioListView.smoothScrollToPosition(positon);
                    }
                }
            });
            closeAudioTex.setClickable(true);
        } else {
            playListUp = false;
            ValueAnimator flexAnim = ValueAnimator.ofFloat(0.419F, 1.0F);
            flexAnim.setDuration(500).start();
            flexAnim.setInterpolator(new LinearInterpolator());
            flexAnim
                    .addUpdateListener(animation -> playListLocateGuideLine
                            .setGuidelinePercent((float) animation
                                    .getAnimatedValue()));
            // The shadow and close label are hidden only after the close animation ends, so they
            // stay visible while the panel slides away.
            flexAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    showShadow(false);
                }
            });

        }
    }

    /**
     * Loads the cover asynchronously at 320 by 320 and sets it on the rotating image. It fades the
     * frosted-glass background to 0.1 alpha over 600 ms, swaps in a blurred copy of the same
     * bitmap, and fades it back to full over 400 ms.
     */
    private void loadIcon(String thumbnailUrl) {
        if (!TextUtils.isEmpty(lastThumbnailUrl) && lastThumbnailUrl.equals(thumbnailUrl)) {
            return;
        }
        // The URL is recorded before loading, so a load that fails is not retried for the same
        // URL.
        lastThumbnailUrl = thumbnailUrl;
        new MediaThumbnail().loadAsync(new CAudioModel(), thumbnailUrl, 320, 320, bitmap -> {
            try {
                if (bitmap != null) {
                    ivRevolve.setImageBitmap(bitmap);
                    // The bitmap is turned into bytes so Glide can load the same image again for
                    // the blurred background; if there are no bytes, the background is not
                    // changed.
                    final byte[] bs = BitmapSamper.Bitmap2Bytes(bitmap);
                    if (bs != null) {
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(frostedGlass, "alpha", 1f, 0.1f).setDuration(600);
                        alphaAnimator.addListener(new AnimatorListenerImp(this) {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Any failure while starting the blur load or the fade-in is
                                // caught and logged here, so it is not thrown out of the animation
                                // callback.
                                try {
                                    Glide.with(mContext).load(bs).asBitmap().transform(new BlurTransformation(mContext, 25)).into(frostedGlass);
                                    ObjectAnimator alphaAnimatorIn = ObjectAnimator.ofFloat(frostedGlass, "alpha", 0.1f, 1f).setDuration(400);
                                    alphaAnimatorIn.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogMessagerUtil.error(this.getClass(), "IllegalArgumentException: You cannot start a load for a destroyed activity");
                                }
                            }
                        });
                        alphaAnimator.start();

                    }
                } else {
                    // A null bitmap falls back to the default disc image and the default large
                    // background.
                    ivRevolve.setImageResource(R.mipmap.music_cd);
                    frostedGlass.setImageResource(R.drawable.audio_play_big_background);
                }
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "load music cover ex:" + ex.getMessage());
            }
        });
    }

    /**
     * Listener with empty callbacks that holds a Context. Anonymous subclasses override only the
     * callbacks they need and use mContext for Glide.
     */
    protected class AnimatorListenerImp implements Animator.AnimatorListener {
        protected Context mContext;

        AnimatorListenerImp(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
