/*
 * Two independent zip operations: xapk recognises the format by a manifest.json entry at the zip's
 * root, and unzip writes every entry under a target folder. Both open the zip with ZipFile and
 * close it with try-with-resources. Neither reads the manifest's contents or installs anything.
 */
package com.zenrivio.apptrans.model.xapk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An XAPK is a zip of split APKs with a manifest.json (which names the package) beside them.
 */
public class XapkInstaller {

    /**
     * Whether the file is an XAPK: a zip holding a manifest.json.
     */
    public boolean xapk(String path) {
        // A missing file or one that is not a zip (ZipException is an IOException) gives false.
        try (ZipFile zipFile = new ZipFile(path)) {
            return zipFile.getEntry("manifest.json") != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Unpacks every entry of the zip into destDir; an entry that would land outside it is refused.
     */
    public void unzip(String src, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator stops a sibling such as "/a/out2" from passing the prefix check
        // for "/a/out".
        String destPath = dest.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(src)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dest, entry.getName());
                // Canonical paths resolve "..": with destDir "/a/out", the entry "../x" becomes
                // "/a/x" and is refused. Entries already written before the refusal stay on disk.
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    throw new IOException("zip entry outside " + destDir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created because a zip may hold no entries for its directories.
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[16384];
                    int length;
                    // read returns -1 at the end; a zero-length read just writes nothing.
                    while ((length = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, length);
                    }
                }
            }
        }
    }
}
