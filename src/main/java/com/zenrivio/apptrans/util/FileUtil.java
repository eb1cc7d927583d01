/*
 * Static helpers over java.io.File paths for copying, deleting, sizing, naming and reading files,
 * plus storage totals from StatFs and media sync through SyncFile. Failures mostly show up as
 * false results or log lines; copy and getFile throw IOException to the caller instead.
 */
package com.zenrivio.apptrans.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenrivio.apptrans.model.file.SyncFile;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtil {
    private static final String TAG = FileUtil.class.getName();

    /**
     * Joins a folder and a name with exactly one '/' between them: ("/a/b/", "c") and
     * ("/a/b", "c") both give "/a/b/c".
     */
    public static String comebine(String folder, String name) {
        return new File(folder, name).getPath();
    }

    public static boolean copyFile(String src, String dst) {
        // Both streams close on every exit; an existing dst is truncated and overwritten.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "copy file ex:" + e.getMessage());
            return false;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 64 KB chunks until the end of the stream and closes neither stream, so the
        // caller owns both.
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so a file goes straight
        // to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's result is not checked here. A folder with anything left in it cannot
                // be deleted, so such a failure still shows in the final result.
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The total size of the files under a folder, counted through all its subfolders.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        // Null for an unreadable folder and for a plain file, which count as 0; a file passed in
        // directly also gives 0.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /**
     * "/" stands for the root of the shared storage.
     */
    public static boolean isRootDirectory(String path) {
        return "/".equals(path);
    }

    /**
     * The name itself when the folder has no such file, else the first free one of "name(1).ext",
     * "name(2).ext"...
     */
    public static String getUniqueFileName(String folder, String name) {
        if (!new File(folder, name).exists()) {
            return name;
        }
        // With dot > 0, a leading dot stays part of the base: ".nomedia" becomes ".nomedia(1)",
        // and "a.tar.gz" becomes "a.tar(1).gz".
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int i = 1;
        String unique;
        do {
            unique = base + "(" + i++ + ")" + ext;
        } while (new File(folder, unique).exists());
        return unique;
    }

    /**
     * The app's cache folder on shared storage, or its internal one when shared storage is not
     * mounted.
     */
    public static String getCacheFolder(Context context) {
        File cache = context.getExternalCacheDir();
        return (cache != null ? cache : context.getCacheDir()).getAbsolutePath();
    }

    public static long getTotalInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are long, so the product holds sizes far beyond 4 GB; getDataDirectory is
        // the internal data partition.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    public static long getAvailableInternalMemorySize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Counts only the blocks free to apps, which can be fewer than all free blocks.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * Makes the folder "name" in "path"; false when it could not be made or already exists.
     */
    public static boolean createFolder(String path, String name) {
        // mkdirs also makes any missing parents of path.
        return new File(path, name).mkdirs();
    }

    /**
     * Brings the system's media records in line with the file at path (after a rename, both the
     * old and the new path).
     */
    public static void sync(String path) {
        new SyncFile().syncToDevice(path);
    }

    /**
     * The text of a file read as UTF-8; lineBreak keeps the line breaks, otherwise the lines are
     * joined.
     */
    public static String getFile(String path, boolean lineBreak) throws IOException {
        StringBuilder text = new StringBuilder();
        // The reader closes on every exit, and decoding is fixed to UTF-8 whatever the device's
        // default charset is.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String line;
            // readLine strips \n, \r\n and \r. With lineBreak every line, the last one included,
            // ends in a single \n; without it the lines are joined with no separator.
            while ((line = reader.readLine()) != null) {
                text.append(line);
                if (lineBreak) {
                    text.append('\n');
                }
            }
        }
        return text.toString();
    }
}
