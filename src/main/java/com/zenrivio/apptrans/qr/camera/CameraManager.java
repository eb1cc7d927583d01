/*
 * Owns the one camera used by the QR scan screen. init creates the shared instance and records the
 * screen orientation, and openDriver opens the default camera onto the surface. startPreview and
 * stopPreview bracket the preview, and the previewing flag makes repeated calls harmless.
 * requestPreviewFrame arms a one-shot callback, and the handler is cleared after one frame, so
 * each frame must be asked for again.
 */
package com.zenrivio.apptrans.qr.camera;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera for the QR scanner: opens it on the preview surface and hands single preview
 * frames (NV21) to the decoder.
 */
public final class CameraManager {
    /**
     * Shared instance; get() returns null until init has run.
     */
    private static CameraManager cameraManager;
    private Camera camera;
    private Camera.Size previewSize;
    private boolean portrait;
    private boolean previewing;
    /**
     * Set per request and cleared once a frame is sent or the preview stops.
     */
    private Handler previewHandler;
    private int previewMessage;

    /**
     * Each frame goes to the handler waiting for one as (message, width, height, data).
     */
    private final Camera.PreviewCallback previewCallback = (data, camera) -> {
        if (previewHandler != null) {
            // arg1 and arg2 carry the preview size read when the camera opened, and obj carries
            // the raw frame bytes.
            previewHandler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
            // Cleared so a second callback sends nothing until the next request.
            previewHandler = null;
        }
    };

    public static void init(Application application, Activity activity) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        // Recorded on every init but used only when openDriver opens the camera, so init must run
        // first.
        cameraManager.portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // With no argument, Camera.open opens the first back-facing camera and returns null
            // when there is none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            camera.setPreviewDisplay(holder);
            // The sensor lies landscape; a portrait screen turns the preview upright.
            camera.setDisplayOrientation(portrait ? 90 : 0);
            // Read once at opening; every frame sent carries these dimensions.
            previewSize = camera.getParameters().getPreviewSize();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // release also ends the preview, so the flag is reset here.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The callback is removed before stopping so no frame arrives afterwards.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        // Ignored while not previewing, in which case no frame ever arrives.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
