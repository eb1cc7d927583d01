/*
 * Reads what the app has stored about the secondary SD card. One lazily created instance offers
 * two lookups: a string from the app's preferences by key, and the first persisted write grant on
 * a document tree.
 */
package com.zenrivio.apptrans.model.file.secondarysdcard;

import android.content.Context;
import android.content.UriPermission;

import com.zenrivio.apptrans.util.SavePreference;

/**
 * What is recorded about the secondary SD card: values kept in the preferences, and the folder
 * tree the user has let the app write to.
 */
public class RecordUtil {
    /**
     * volatile makes the double-checked creation below hand other threads a fully built instance.
     */
    private static volatile RecordUtil instance;

    public static RecordUtil getInstance() {
        if (instance == null) {
            synchronized (RecordUtil.class) {
                if (instance == null) {
                    instance = new RecordUtil();
                }
            }
        }
        return instance;
    }

    private RecordUtil() {
    }

    /**
     * The value stored under key, or null.
     */
    public String read(Context context, String key) {
        return SavePreference.getStr(context, key);
    }

    /**
     * The tree uri the user granted write access to (kept by the system across restarts), or
     * null when there is none.
     */
    public String read(Context context) {
        // Takes the first grant with write access, in the order the resolver lists them; read-only
        // grants are skipped.
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.isWritePermission()) {
                return permission.getUri().toString();
            }
        }
        return null;
    }
}
