/*
 * A process-wide singleton wraps an LruCache whose budget and entry sizes are both counted in
 * kilobytes. loadBitmap checks the cache first and falls back to the caller's loader.
 */
package com.zenrivio.apptrans.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.zenrivio.lambdainterfacelib.IFunction;

/**
 * Bitmaps kept in memory by key, up to an eighth of the heap; the least recently used go first.
 */
public class ImageLoaderEx {
    private static volatile ImageLoaderEx instance;
    private final LruCache<String, Bitmap> cache;

    private ImageLoaderEx() {
        // maxMemory is the heap limit in bytes. For example, 256 MB gives 262144 KB, so the cache
        // holds 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the budget's unit. A 1000x750 ARGB_8888 bitmap is 3000000 bytes,
                // counted as 2929.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static ImageLoaderEx getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderEx.class) {
                // The second check inside the lock keeps two racing first calls from making two
                // caches.
                if (instance == null) {
                    instance = new ImageLoaderEx();
                }
            }
        }
        return instance;
    }

    /**
     * The cached bitmap for key, or the loader's result, which is cached when not null.
     */
    public Bitmap loadBitmap(String key, IFunction<String, Bitmap> loader) {
        Bitmap bitmap = cache.get(key);
        if (bitmap == null) {
            bitmap = loader.apply(key);
            // A null result is not stored, so the next call for the key runs the loader again.
            if (bitmap != null) {
                cache.put(key, bitmap);
            }
        }
        return bitmap;
    }
}
