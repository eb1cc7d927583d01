/*
 * Base for per-kind upload handling. A subclass says which saved file a request refers to and how
 * to answer for it; FileModel's importFile calls prepare first, then passes the prepared path to
 * setUniqueImportResponse. The shared delete removes a file together with its database record.
 */
package com.zenrivio.apptrans.model.file;

import android.text.TextUtils;

import com.zenrivio.apptrans.db.IOperaDb;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;

/**
 * What a kind of file does with an upload, and the delete that every kind shares.
 */
public abstract class FileOperation {

    /**
     * Describes the file that an upload request saved on the phone; null when none arrived.
     */
    public abstract UploadInfo prepare(RequestData requestData);

    /**
     * The JSON answer to an upload, for the file saved at path (its name made unique on saving).
     */
    public abstract String setUniqueImportResponse(String path);

    /**
     * Deletes the file at url (a path) and the record id in db.
     */
    public void deleteFileAndDbRecord(String id, IOperaDb<?> db, String url) {
        // An empty url skips the file, but the database record is deleted either way, whether or
        // not File.delete succeeded.
        if (!TextUtils.isEmpty(url)) {
            new File(url).delete();
        }
        db.delete(id);
    }
}
