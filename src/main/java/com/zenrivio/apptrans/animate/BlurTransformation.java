/*
 * transform shrinks the input by SAMPLING and copies it into a mutable ARGB_8888 bitmap. It then
 * runs blur twice over one pixel array, first along rows and then along columns, which gives a
 * separable box blur. getId includes the radius, so Glide keeps results for different radii apart
 * in its cache.
 */
package com.zenrivio.apptrans.animate;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 transformation that blurs the image (the frosted background of the audio player): the
 * picture is shrunk, box-blurred across and down by radius pixels, and Glide's view scales it up.
 */
public class BlurTransformation extends BitmapTransformation {
    /**
     * Each side is divided by 4, so a 400 by 300 image is blurred at 100 by 75; once scaled back
     * up, the blur spreads about four times radius in original pixels.
     */
    private static final int SAMPLING = 4;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max keeps each side at least 1 for images smaller than SAMPLING.
        int width = Math.max(1, toTransform.getWidth() / SAMPLING);
        int height = Math.max(1, toTransform.getHeight() / SAMPLING);
        // copy makes a mutable bitmap, which setPixels requires.
        Bitmap bitmap = Bitmap.createScaledBitmap(toTransform, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Row pass: length is the width, step 1 moves along a row, and next = width jumps to the
        // next row.
        blur(pixels, width, height, 1, width);
        // Column pass over the row-blurred values: length is the height, step = width moves down a
        // column, and next = 1 moves to the next column.
        blur(pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of length pixels; step is
     * the distance between neighbours, next the distance between lines.
     */
    private void blur(int[] pixels, int length, int lines, int step, int next) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * next;
            for (int i = 0; i < length; i++) {
                // The line is copied first so each average uses the values from before this pass,
                // not ones already rewritten.
                line[i] = pixels[start + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the edges the window is clipped and n counts only the pixels inside it;
                // e.g. radius 2 at i = 0 averages indices 0 to 2, so n = 3.
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++, n++) {
                    // The unsigned shift keeps alpha in 0 to 255 when its top bit is set.
                    a += line[j] >>> 24;
                    r += line[j] >> 16 & 0xFF;
                    g += line[j] >> 8 & 0xFF;
                    b += line[j] & 0xFF;
                }
                // Each channel sum is divided by n with integer truncation and repacked in ARGB
                // order.
                pixels[start + i * step] = a / n << 24 | r / n << 16 | g / n << 8 | b / n;
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
