/*
 * Maps names to MIME types, and MIME types to the kinds the app shows. A MIME type comes from
 * Android's MimeTypeMap, looked up by the lowercased extension. getFileType and getFileTypeMedia
 * sort MIME types by prefix and keyword. getFileTypeFromUrl and getSearchMimeTypes use a fixed
 * table of MIME lists per search kind, built once in the constructor and never changed afterwards.
 * One lazily created instance is shared by all callers.
 */
package com.zenrivio.apptrans.model.file;

import android.webkit.MimeTypeMap;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tells a file's MIME type from its name and sorts MIME types into the kinds the app shows.
 */
public class FileClassification {
    /**
     * volatile makes the double-checked creation in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile FileClassification instance;
    /**
     * The MIME types the media store holds for each kind that is searched by type (SearchKind).
     */
    private final Map<String, List<String>> searchMimeTypes = new LinkedHashMap<>();

    public static FileClassification getInstance() {
        if (instance == null) {
            synchronized (FileClassification.class) {
                if (instance == null) {
                    instance = new FileClassification();
                }
            }
        }
        return instance;
    }

    private FileClassification() {
        searchMimeTypes.put(SearchKind.image, Arrays.asList("image/jpeg", "image/png", "image/gif", "image/bmp",
                "image/x-ms-bmp", "image/webp", "image/heic", "image/heif"));
        searchMimeTypes.put(SearchKind.audio, Arrays.asList("audio/mpeg", "audio/mp4", "audio/x-wav", "audio/wav",
                "audio/ogg", "audio/flac", "audio/aac", "audio/amr", "audio/x-ms-wma", "audio/midi", "audio/sp-midi"));
        searchMimeTypes.put(SearchKind.video, Arrays.asList("video/mp4", "video/3gpp", "video/x-matroska", "video/webm",
                "video/quicktime", "video/avi", "video/x-msvideo", "video/x-ms-wmv", "video/x-flv", "video/mp2ts"));
        searchMimeTypes.put(SearchKind.zip, Arrays.asList("application/zip", "application/vnd.rar",
                "application/x-rar-compressed", "application/x-7z-compressed", "application/x-tar", "application/gzip"));
        searchMimeTypes.put(SearchKind.contact, Arrays.asList("text/x-vcard", "text/vcard"));
    }

    /**
     * The MIME type of a file name or path by its extension; null when it has none or an unknown one.
     */
    public String getMimeTypeFromUrl(String url) {
        if (url == null) {
            return null;
        }
        // Only the part after the last '/' is searched for a dot, so a dot in a folder name is
        // ignored: "/a.b/readme" has no extension and gives null.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // The last dot wins: "backup.tar.GZ" looks up "gz", and ".nomedia" looks up "nomedia".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /**
     * video, audio, image, ppt, excel, word, pdf, book or text; null for any other type.
     */
    public String getFileType(String mime) {
        // media is never null, so isEmpty is safe; a null mime also yields "" here and then null
        // below.
        String media = getFileTypeMedia(mime);
        if (!media.isEmpty()) {
            return media;
        }
        if (mime == null) {
            return null;
        }
        // The checks run in this order, so a type containing both a ppt keyword and a later
        // keyword counts as "ppt".
        if (mime.contains("powerpoint") || mime.contains("presentation")) {
            return "ppt";
        }
        if (mime.contains("excel") || mime.contains("spreadsheet")) {
            return "excel";
        }
        if (mime.contains("msword") || mime.contains("wordprocessing")) {
            return "word";
        }
        if ("application/pdf".equals(mime)) {
            return "pdf";
        }
        if ("application/epub+zip".equals(mime)) {
            return "book";
        }
        // This comes after the document checks, so any text type not matched above, such as
        // "text/plain" or "text/x-vcard", becomes "text".
        if (mime.startsWith("text/")) {
            return "text";
        }
        return null;
    }

    /**
     * video, audio or image; "" for any other type.
     */
    public String getFileTypeMedia(String mime) {
        if (mime != null) {
            if (mime.startsWith("video/")) {
                return "video";
            }
            if (mime.startsWith("audio/")) {
                return "audio";
            }
            if (mime.startsWith("image/")) {
                return "image";
            }
        }
        return "";
    }

    /**
     * The search kind of a file name or path (image, audio, video, zip or contact); "" for others.
     */
    public String getFileTypeFromUrl(String url) {
        // mime may be null; no list holds null, so an unknown extension ends with "".
        String mime = getMimeTypeFromUrl(url);
        for (Map.Entry<String, List<String>> kind : searchMimeTypes.entrySet()) {
            if (kind.getValue().contains(mime)) {
                return kind.getKey();
            }
        }
        return "";
    }

    /**
     * The MIME types of a search kind; empty for a kind that is not searched by type.
     */
    public List<String> getSearchMimeTypes(String searchKind) {
        List<String> mimeTypes = searchMimeTypes.get(searchKind);
        // Answers an empty list rather than null, so callers can iterate without a check.
        return mimeTypes == null ? Arrays.<String>asList() : mimeTypes;
    }
}
