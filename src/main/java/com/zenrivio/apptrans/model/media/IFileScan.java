/*
 * Callback that reports a scanned file's path and its resulting Uri once the scan completes.
 */
package com.zenrivio.apptrans.model.media;

import android.net.Uri;

public interface IFileScan {
    void onScanFileCompleted(String path, Uri uri);
}
