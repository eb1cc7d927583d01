/*
 * Wraps the path in a content uri from the FileProvider, so the receiving app reads the file
 * through the provider rather than through a file path, and lets the user pick the viewer each
 * time.
 */
package com.zenrivio.apptrans.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a file to the apps that can view it. The file goes out through the app's FileProvider
 * (authority: package name + ".fileprovider").
 */
public class DefaultOpenFile {
    private final Context context;

    public DefaultOpenFile(Context context) {
        this.context = context;
    }

    /**
     * Shows the chooser of apps for the type (any app when the type is empty).
     */
    public void OpenFile(String path, String mimeType) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the roots
        // configured for that provider.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // Needed because the context may not be an activity, for example the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
