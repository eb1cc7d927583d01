/*
 * Handles media uploads meant for immediate playback. request passes every call to BaseModel's
 * branch. importFile hands received the message "no media uploaded" and a callback that gets the
 * saved file's path and starts PlayModel on it.
 */
package com.zenrivio.apptrans.model.airmedia;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.play.PlayModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * /mediaupload: a media file sent to the phone to be played there at once.
 */
public class AirMediaModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    /**
     * The player starts on the main thread, in a task of its own, since the request comes with no
     * activity at hand.
     */
    @Override
    public ResponseData importFile(RequestData requestData) {
        return received(requestData, "no media uploaded", path -> {
            // An application context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so
            // this wrapper adds the flag to any activity PlayModel starts.
            Context context = new ContextWrapper(MainApplication.getContext()) {
                @Override
                public void startActivity(Intent intent) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    super.startActivity(intent);
                }
            };
            // Posting to the main looper runs playback on the main thread; the request returns
            // without waiting for it.
            new Handler(Looper.getMainLooper()).post(() -> new PlayModel().play(context, path, null));
        });
    }
}
