/*
 * Loads thumbnails on an IO thread and merges requests for the same path that overlap into one
 * load. loadAsync queues each consumer under its path and starts a load only for the first one.
 * The observer then hands the single bitmap, or null on error, to every queued consumer on the
 * main thread and drops the path.
 */
package com.zenrivio.apptrans.cmodel.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrivio.apptrans.rx.BaseOberver;
import com.zenrivio.apptrans.util.ImageLoaderEx;
import com.zenrivio.lambdainterfacelib.IConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaThumbnail {

    /**
     * Maps a path to the consumers waiting on its load; the entry is removed once that load ends.
     */
    private Map<String, ConcurrentLinkedQueue> loadQueue = new HashMap<>();

    public void loadAsync(ICMediaModel model, String path, int width, int height, IConsumer<Bitmap> consumer) {

        if (TextUtils.isEmpty(path)) {
            if (consumer != null) {
                consumer.accept(null);
            }
            return;
        }

        if (loadQueue.containsKey(path)) {
            Queue queue = loadQueue.get(path);
            queue.add(consumer);
            // A caller for a path that is already loading sees size 2 or more and returns, e.g.
            // three quick requests for one path start one load and all three receive its bitmap.
            if (queue.size() > 1) {
                return;
            }
        } else {
            loadQueue.put(path, new ConcurrentLinkedQueue());
            loadQueue.get(path).add(consumer);
        }

        BaseOberver<Bitmap> baseOberver = new BaseOberver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                super.onNext(bitmap);
                Queue queue = loadQueue.get(path);
                if (queue != null) {
                    while (true) {
                        IConsumer consumer = (IConsumer) queue.poll();
                        if (consumer == null) {
                            break;
                        }
                        consumer.accept(bitmap);
                    }
                }
                loadQueue.remove(path);
            }

            @Override
            public void onError(Throwable e) {
                Queue queue = loadQueue.get(path);
                if (queue != null) {
                    while (true) {
                        IConsumer consumer = (IConsumer) queue.poll();
                        if (consumer == null) {
                            break;
                        }
                        consumer.accept(null);
                    }
                }
                loadQueue.remove(path);
            }
        };

        Observable.<Bitmap>create(subscriber -> {
            Bitmap bitmap = ImageLoaderEx.getInstance().loadBitmap(path, p -> model.thumbnail(p, width, height));
            // Under RxJava 2 a null bitmap here becomes an error, so the waiting consumers then
            // get null through onError.
            subscriber.onNext(bitmap);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);

    }

}
