/*
 * Plays songs from a shared queue of AudioViewData through a single MediaPlayer, and every proxy
 * instance drives that same static player. skipPlay is the only path that loads a song: it
 * releases the old player, marks the old song stopped, and prepares the new one asynchronously.
 * From there the prepared listener starts playback, completion picks the next row by rule, and an
 * error releases the player. changeState records each state on the song, posts it and refreshes
 * the task bar, and starts or stops the one-second progress tick. Songs are matched by URL, so a
 * song's row is looked up again each time.
 */
package com.zenrivio.apptrans.play.audio;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.apptrans.play.audio.listener.ProgressCallback;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.play.PlayAudioActivity;
import com.zenrivio.apptrans.view.taskbar.MusicPlayTaskBar;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue through one MediaPlayer. The state is static because the screens and the task
 * bar receiver each new up a proxy. Every change of the current song's playState is posted as
 * MusicPlayEventMessage and shown in the notification (MusicPlayTaskBar).
 */
public class AudioPlayProxy {
    private static final String TAG = AudioPlayProxy.class.getName();
    /**
     * Codes stored in the current song's playState and carried by each MusicPlayEventMessage.
     */
    private static final int STOPPED = 0;
    private static final int PREPARING = 1;
    private static final int PLAYING = 4;
    private static final int PAUSED = 5;
    private static final int ERROR = -1;

    // The caller's list itself, not a copy: the list screens and the queue show the same rows.
    private static List<AudioViewData> playList = new ArrayList<>();
    private static AudioViewData current;
    private static MediaPlayer player;
    /**
     * True only between onPrepared and the next release; guards every call that needs a prepared
     * player.
     */
    private static boolean prepared;
    // 0 cycle, 1 single, 2 shuffle
    private static int rule;
    private static MusicPlayTaskBar taskBar;
    private static final List<ProgressCallback> callbacks = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Random random = new Random();
    private static final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Iterates over a copy, so a callback may unregister itself inside onProgress.
            for (ProgressCallback callback : new ArrayList<>(callbacks)) {
                callback.onProgress(player.getCurrentPosition(), player.getDuration());
            }
            // Reposts itself every 1000 ms; changeState and release remove it, so it runs only
            // while PLAYING.
            handler.postDelayed(this, 1000);
        }
    };

    public void setCurrentPlayList(List<AudioViewData> list) {
        playList = list;
    }

    public List<AudioViewData> getPlaylist() {
        return playList;
    }

    public AudioViewData getCurrentSong() {
        return current;
    }

    /**
     * The current song's row in the queue, found by path; -1 when it is not in the queue.
     */
    public int getCurrentSongPosition() {
        // Also -1 after the current song has been removed from the queue.
        return current == null ? -1 : indexOf(current.getUrl());
    }

    /**
     * The song's row in the queue; a song that is not queued yet is added at the end.
     */
    public int insertPlayList(AudioViewData audio) {
        // Matched by URL, so a different object with the same path reuses the existing row.
        int position = indexOf(audio.getUrl());
        if (position == -1) {
            playList.add(audio);
            position = playList.size() - 1;
        }
        return position;
    }

    public void skipPlay(int position) {
        // Releasing first means the old player's listeners can no longer fire for the new song.
        release();
        if (current != null) {
            // The previous song is set to STOPPED directly, with no message posted; only the new
            // song's states are posted.
            current.setPlayState(STOPPED);
        }
        // position must be a valid row, or get throws.
        current = playList.get(position);
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            changeState(PLAYING);
        });
        player.setOnCompletionListener(mp -> {
            int index = getCurrentSongPosition();
            // Single mode replays the same row; a song that has left the queue falls to next(),
            // where index -1 gives (-1 + 1 + size) % size = 0, the first row.
            if (rule == 1 && index != -1) {
                skipPlay(index);
            } else {
                next();
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            LogMessagerUtil.logERROR(TAG, "play " + current.getUrl() + " error:" + what);
            release();
            changeState(ERROR);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
        // The notification shows the song while it is still preparing.
        taskBar().show(current);
        changeState(PREPARING);
        try {
            player.setDataSource(current.getUrl());
            // Returns at once; playback starts in the prepared listener.
            player.prepareAsync();
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "play " + current.getUrl() + " ex:" + e.getMessage());
            release();
            changeState(ERROR);
        }
    }

    public void previous() {
        move(-1);
    }

    public void next() {
        move(1);
    }

    /**
     * Pauses or resumes; with nothing loaded it starts the current song, or the first one.
     */
    public void playOrpause() {
        if (prepared) {
            if (player.isPlaying()) {
                player.pause();
                changeState(PAUSED);
            } else {
                player.start();
                changeState(PLAYING);
            }
        } else if (player == null && !playList.isEmpty()) {
            // Math.max turns -1, no current row, into row 0.
            skipPlay(Math.max(getCurrentSongPosition(), 0));
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public void stop() {
        // current is kept, so a later playOrpause starts the same song again from the beginning.
        if (current != null) {
            release();
            changeState(STOPPED);
        }
    }

    public boolean isPlaying() {
        // The prepared check also keeps player from being called while it is null.
        return prepared && player.isPlaying();
    }

    public boolean playListIsEmpty() {
        return playList.isEmpty();
    }

    public void setRule(int rule) {
        AudioPlayProxy.rule = rule;
    }

    /**
     * Removing the current song plays the one that takes its row, or stops when none is left.
     */
    public void removeItemFormPlaylist(AudioViewData audio) {
        // The row is found by equals but isCurrent by URL, so a different object with the current
        // song's path still counts as current.
        int position = playList.indexOf(audio);
        boolean isCurrent = current != null && TextUtils.equals(audio.getUrl(), current.getUrl());
        playList.remove(audio);
        if (isCurrent) {
            if (playList.isEmpty()) {
                stop();
            } else {
                // The song after the removed one now sits at position; removing row 4 of 5 leaves
                // 4 rows, and 4 % 4 = 0 wraps to the first.
                skipPlay(position % playList.size());
            }
        }
        MusicPlayEventMessage message = new MusicPlayEventMessage();
        // Names the song now current, or the removed one when nothing is loaded.
        message.setAudioViewData(current == null ? audio : current);
        message.setRemoved(true);
        EventBusSendMsg.post(message);
    }

    public void registerProgressCallback(ProgressCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterProgressCallback(ProgressCallback callback) {
        callbacks.remove(callback);
    }

    public void openPlayWindow() {
        Context context = MainApplication.getContext();
        context.startActivity(new Intent(context, PlayAudioActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * Closes the player: playback stops and the notification goes; the next song builds a new one.
     */
    public void removeTaskBar() {
        // Stopping first posts the final STOPPED state while the task bar still exists.
        stop();
        taskBar().removeTaskBar();
        // Cleared so that taskBar() builds a new notification for the next song.
        taskBar = null;
    }

    private void move(int step) {
        if (playList.isEmpty()) {
            return;
        }
        int size = playList.size();
        // Shuffle can pick the same row again. Otherwise the step wraps, so at row 0 of 5 previous
        // gives (0 - 1 + 5) % 5 = 4.
        skipPlay(rule == 2 ? random.nextInt(size) : (getCurrentSongPosition() + step + size) % size);
    }

    private static int indexOf(String url) {
        // Linear scan; with duplicate URLs the first row wins.
        for (int i = 0; i < playList.size(); i++) {
            if (TextUtils.equals(playList.get(i).getUrl(), url)) {
                return i;
            }
        }
        return -1;
    }

    private static MusicPlayTaskBar taskBar() {
        if (taskBar == null) {
            taskBar = new MusicPlayTaskBar();
        }
        return taskBar;
    }

    private static void changeState(int state) {
        // Needs a current song; every caller sets one first.
        current.setPlayState(state);
        MusicPlayEventMessage message = new MusicPlayEventMessage();
        message.setAudioViewData(current);
        EventBusSendMsg.post(message);
        taskBar().playStateChanged(message);
        // Removed before any new post, so at most one tick chain runs.
        handler.removeCallbacks(progress);
        if (state == PLAYING) {
            handler.post(progress);
        }
    }

    private static void release() {
        // The tick is stopped before release so it never reads a released player.
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
