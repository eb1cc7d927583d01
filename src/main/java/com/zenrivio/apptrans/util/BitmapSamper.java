/*
 * Turns bitmaps into PNG bytes and decodes streamed images at a reduced size. Decoding first
 * copies the whole stream into memory, because BitmapFactory reads the bytes twice: once for the
 * size alone, with no pixels allocated, then for real at the chosen inSampleSize.
 */
package com.zenrivio.apptrans.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapSamper {

    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Decodes an image at the largest power-of-two reduction that keeps it at least reqWidth by
     * reqHeight; null when the data is no image.
     */
    public static Bitmap decodeFromInputStream(InputStream in, int reqWidth, int reqHeight) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtil.copy(in, out);
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        // Doubles while one more halving still meets both sizes. For 4000x3000 asked at 1000x700
        // it goes 1, 2, 4 (1000x750) and stops, since 500 < 1000. Data that is no image leaves
        // outWidth at -1, so the loop never runs.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
