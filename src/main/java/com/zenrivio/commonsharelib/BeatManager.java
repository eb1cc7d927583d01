/*
 * Runs one repeating check on a private daemon thread. start records the current time as the last
 * beat, and beat moves that time forward from any thread through a volatile field. Each check
 * either asks for a beat or, once the silence is long enough, ends the watch and reports it.
 * Calling start again replaces the running watch.
 */
package com.zenrivio.commonsharelib;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Watches the heartbeat of a connection. While watching, a beat is asked for every BEAT_PERIOD;
 * when none came for BEAT_TIMEOUT the watch ends, the owner's timeout action runs and the beat
 * observer is told how long the other side was silent (ms).
 */
public class BeatManager {
    private static final long BEAT_PERIOD = 5000L;
    private static final long BEAT_TIMEOUT = 20000L;
    private static volatile BeatManager instance;

    /**
     * A single daemon thread, so checks never overlap and the watch never keeps the process alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "beat");
        thread.setDaemon(true);
        return thread;
    });
    private CustomObserver<Long> beatOberver;
    private ScheduledFuture<?> watch;
    private volatile long lastBeat;

    public static BeatManager getInstance() {
        if (instance == null) {
            synchronized (BeatManager.class) {
                if (instance == null) {
                    instance = new BeatManager();
                }
            }
        }
        return instance;
    }

    private BeatManager() {
    }

    public void setBeatOberver(CustomObserver<Long> beatOberver) {
        this.beatOberver = beatOberver;
    }

    /**
     * (Re)starts the watch: askBeat runs every period, onTimeout once when the beats stop.
     */
    public synchronized void start(Runnable askBeat, Runnable onTimeout) {
        stop();
        // Reset so the new watch does not time out on silence from before it started.
        lastBeat = System.currentTimeMillis();
        watch = executor.scheduleAtFixedRate(() -> {
            long silent = System.currentTimeMillis() - lastBeat;
            // Example: beats stop at 0 s. The checks at 5, 10 and 15 s ask again, and the first
            // check that finds at least 20000 ms of silence, at about 20 s or else 25 s, ends the
            // watch.
            if (silent < BEAT_TIMEOUT) {
                askBeat.run();
                return;
            }
            // Stopped before the timeout action so no further check runs; cancel(false) lets the
            // current run finish.
            stop();
            onTimeout.run();
            CustomObserver<Long> observer = beatOberver;
            if (observer != null) {
                observer.notify(silent);
            }
        }, BEAT_PERIOD, BEAT_PERIOD, TimeUnit.MILLISECONDS);
    }

    public void beat() {
        // Not synchronized; the volatile field makes the new time visible to the beat thread.
        lastBeat = System.currentTimeMillis();
    }

    public synchronized void stop() {
        if (watch != null) {
            watch.cancel(false);
            watch = null;
        }
    }
}
