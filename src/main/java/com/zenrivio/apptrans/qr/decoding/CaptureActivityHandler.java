/*
 * Runs the QR scan loop between the main thread and a private decode thread. The constructor sets
 * the reader's hints, starts the thread and the camera preview, and asks for the first frame,
 * which CameraManager sends straight to decodeHandler. decode turns each frame into a ZXing bitmap
 * and posts DECODE_SUCCEEDED, with the result and a thumbnail, or DECODE_FAILED back to this
 * handler. A failure asks for the next frame; a success or quitSynchronously stops the loop.
 */
package com.zenrivio.apptrans.qr.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zenrivio.apptrans.qr.camera.CameraManager;
import com.zenrivio.apptrans.view.connect.MyQrActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan on the main thread: asks the camera for a frame, has the decode thread read it,
 * and asks again until a code is read, which goes to MyQrActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private final MyQrActivity activity;
    /**
     * Used only on the decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Once false, late DECODE_FAILED messages no longer ask for frames.
     */
    private boolean running = true;

    /**
     * Without formats only QR codes are looked for.
     */
    public CaptureActivityHandler(MyQrActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // The implicit Handler constructor binds this handler to the building thread's looper, so
        // the results arrive on that thread.
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null ? decodeFormats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // Runs on the decode thread; arg1 is width, arg2 height and obj the frame bytes, the
        // layout CameraManager's message uses.
        decodeHandler = new Handler(decodeThread.getLooper(), message -> {
            decode((byte[]) message.obj, message.arg1, message.arg2);
            return true;
        });
        // CameraManager.init must already have run, and the camera must be open, or no frame
        // comes.
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            // Cleared before handing off, so the loop stops on the first code read.
            running = false;
            activity.handleDecode((Result) message.obj, message.getData().getParcelable("barcode_bitmap"));
        } else if (message.what == DECODE_FAILED && running) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * On the decode thread: reads one frame's luminance (its Y plane) and reports back.
     */
    private void decode(byte[] data, int width, int height) {
        // The whole frame, uncropped and not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Message message;
        try {
            // decodeWithState reuses the hints set once in the constructor.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            // obtainMessage on this handler, so the result goes back to the main thread rather
            // than the decode thread.
            message = obtainMessage(DECODE_SUCCEEDED, result);
            Bundle bundle = new Bundle();
            // A small grey thumbnail made from the luminance data, not the full frame.
            bundle.putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
                    source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
            message.setData(bundle);
        } catch (ReaderException e) {
            // Frames with no readable code throw ReaderException.
            message = obtainMessage(DECODE_FAILED);
        } finally {
            // Clears the reader's state so it is ready for the next frame.
            reader.reset();
        }
        // Sent on failure too, since that message is what asks for the next frame.
        message.sendToTarget();
    }

    public void quitSynchronously() {
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to finish.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            // Puts back the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
        // Drops results already queued so none reach the activity after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
