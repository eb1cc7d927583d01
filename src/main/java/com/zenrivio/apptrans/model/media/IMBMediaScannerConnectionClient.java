/*
 * Ties one MediaScannerConnection to one file. The constructor connects, the connected callback
 * starts the scan, and the completed callback disconnects before handing the path and uri to
 * onScanFileCompleted from IFileScan. Creating the object is therefore enough to start the whole
 * sequence.
 */
package com.zenrivio.apptrans.model.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the system's media scanner to scan one file as soon as it is created; the subclass hears
 * when the scan is done.
 */
public abstract class IMBMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient, IFileScan {
    private final File file;
    private final String mimeType;
    private final MediaScannerConnection connection;

    /**
     * @param mimeType the file's type, or null to let the scanner tell it from the file
     */
    public IMBMediaScannerConnectionClient(Context context, File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
        connection = new MediaScannerConnection(context, this);
        // The scan cannot start yet; it waits for onMediaScannerConnected, which the connection
        // calls once it is bound.
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects before notifying, so the connection is released even if the subclass
        // callback throws.
        connection.disconnect();
        onScanFileCompleted(path, uri);
    }
}
