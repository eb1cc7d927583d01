// Stand-in for the phone's back camera and its preview surface: the camera films a picture (aimAt) and hands it out as NV21 preview frames.
package com.zenrivio.host;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric's camera gives no frames and its surfaces are never created. Here a preview frame
 * follows each one-shot request after a frame interval, on the main looper as on the phone, and
 * shows the picture centred, scaled to fit, on a light wall.
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    private static final long FRAME_MS = 100;
    private static int[] picture;
    private static int pictureWidth;
    private static int frames;
    @RealObject
    private Camera camera;
    private Camera.PreviewCallback oneShot;

    /**
     * Holds an ARGB picture in front of the camera; null takes it away.
     */
    public static void aimAt(int[] argb, int width) {
        picture = argb;
        pictureWidth = width;
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        super.setOneShotPreviewCallback(callback);
        oneShot = callback;
        // Frames follow a fixed 100 ms delay whatever frame rate the parameters ask for, unlike a
        // real camera.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (callback != null && callback == oneShot && isPreviewing()) {
                oneShot = null;
                Camera.Size size = camera.getParameters().getPreviewSize();
                callback.onPreviewFrame(frame(size.width, size.height), camera);
            }
        }, FRAME_MS);
    }

    private static byte[] frame(int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 0xE0);
        // All chroma bytes are 128, so frames carry no colour, unlike a real camera's.
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        int[] argb = picture;
        int w = pictureWidth;
        if (argb == null) {
            return nv21;
        }
        int h = argb.length / w;
        // Like a held phone, successive frames frame the picture a little differently.
        int shift = frames++ % 4;
        float scale = Math.min((float) width / w, (float) height / h) * (1 - 0.02f * shift);
        int left = (width - (int) (w * scale)) / 2 + shift;
        int top = (height - (int) (h * scale)) / 2;
        for (int y = 0; y < (int) (h * scale); y++) {
            for (int x = 0; x < (int) (w * scale); x++) {
                int p = argb[(int) (y / scale) * w + (int) (x / scale)];
                nv21[(top + y) * width + left + x] = (byte) ((299 * (p >> 16 & 255) + 587 * (p >> 8 & 255) + 114 * (p & 255)) / 1000);
            }
        }
        return nv21;
    }

    /** The phone's window system: creates the surfaces of the SurfaceViews under root, as once the screen is up. */
    public static void createSurfaces(View root) {
        if (root instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                createSurfaces(((ViewGroup) root).getChildAt(i));
            }
        }
    }
}
