// Stand-in for the phone's media store (MediaStore, authority "media") and its media scanner: files, images, video, audio, genres and image thumbnails of the shared storage.
package com.zenrivio.host;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One row per file or folder in the "files" table; the images, video and audio tables are its
 * rows of that media type. Every query first indexes the storage as the phone does for files
 * written to it: new files get a row, changed ones are updated in place so their _id stays, and
 * the rows of files gone from the disk are dropped. A scan asked through MediaScannerConnection or
 * the ACTION_MEDIA_SCANNER_SCAN_FILE broadcast indexes the path (also outside the storage). As on
 * the phone, the apps' own folders (Android/data, and the app's external cache) are not indexed. Deleting rows deletes their
 * files, as the phone's media store does. Audio and video get their duration, and audio its tags,
 * as the phone's decoder reads them (MediaDecoderStandIn), else artist "<unknown>" and the
 * folder's name as album; genres stay empty and thumbnails are not made.
 */
public class MediaStoreProvider extends ProviderStandIn {
    private static final int FILES = 1;
    private static final int IMAGES = 2;
    private static final int VIDEO = 3;
    private static final int AUDIO = 4;
    private static final int THUMBNAILS = 5;
    private static final int GENRES = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** The app's own external cache folder, which Robolectric keeps outside Android/data. */
    private String appCache;

    static {
        // Only whole collections are matched. An item uri such as external/images/media/12 gets
        // null from query and 0 from delete, where the phone's media store serves or deletes that
        // row.
        MATCHER.addURI(MediaStore.AUTHORITY, "external/file", FILES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/images/thumbnails", THUMBNAILS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/genres", GENRES);
    }

    /** Registers the media store for the app under Robolectric, with its scan broadcast. */
    public static MediaStoreProvider install() {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                provider.scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " width INTEGER, height INTEGER, duration INTEGER, artist TEXT, album TEXT, album_id INTEGER,"
                + " track INTEGER, year INTEGER, is_ringtone INTEGER, is_music INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
                + " kind INTEGER, width INTEGER, height INTEGER)");
        db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)");
        appCache = RuntimeEnvironment.getApplication().getExternalCacheDir().getAbsolutePath() + "/";
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == -1) {
            // An unmatched uri gives null here, where the phone's media store throws.
            return null;
        }
        scan(Environment.getExternalStorageDirectory());
        dropGone();
        return db.query(table(match), projection, where(match, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == -1) {
            return 0;
        }
        String where = where(match, selection);
        List<String> paths = new ArrayList<>();
        if (match != GENRES) {
            try (Cursor cursor = db.query(table(match), new String[]{"_data"}, where, selectionArgs, null, null, null)) {
                while (cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            }
        }
        int count = db.delete(table(match), where, selectionArgs);
        for (String path : paths) {
            if (path != null && new File(path).isFile()) {
                new File(path).delete();
            }
        }
        return count;
    }

    /** The scanner's entry: MediaScannerConnection.scanFile calls "scan_file" with the path. */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method) && arg != null) {
            File file = new File(arg);
            scan(file);
            try (Cursor cursor = db.query("files", new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), cursor.getLong(0)));
                }
            }
        }
        return out;
    }

    private static String table(int match) {
        switch (match) {
            case THUMBNAILS:
                return "thumbnails";
            case GENRES:
                return "audio_genres";
            default:
                return "files";
        }
    }

    private static String where(int match, String selection) {
        String mediaType;
        switch (match) {
            case IMAGES:
                mediaType = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                break;
            case VIDEO:
                mediaType = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                break;
            case AUDIO:
                mediaType = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
                break;
            default:
                return selection;
        }
        return TextUtils.isEmpty(selection) ? mediaType : mediaType + " AND (" + selection + ")";
    }

    /** Indexes a file, or a folder with all it holds; a path that no longer exists, or an app's own folder, loses its rows. */
    private synchronized void scan(File file) {
        String path = file.getAbsolutePath();
        if (!file.exists() || (path + "/").contains("/Android/data/") || (path + "/").startsWith(appCache)) {
            db.delete("files", "_data=? OR substr(_data, 1, length(?))=?", new String[]{path, path + "/", path + "/"});
            return;
        }
        index(file);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                scan(child);
            }
        }
    }

    /** Drops the rows of files that are gone from the disk. */
    private void dropGone() {
        List<String> gone = new ArrayList<>();
        try (Cursor cursor = db.query("files", new String[]{"_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!new File(cursor.getString(0)).exists()) {
                    gone.add(cursor.getString(0));
                }
            }
        }
        for (String path : gone) {
            db.delete("files", "_data=?", new String[]{path});
        }
    }

    private void index(File file) {
        String path = file.getAbsolutePath();
        long size = file.isFile() ? file.length() : 0;
        long modified = file.lastModified() / 1000;
        try (Cursor cursor = db.query("files", new String[]{"_id", "_size", "date_modified"}, "_data=?", new String[]{path}, null, null, null)) {
            if (cursor.moveToFirst() && cursor.getLong(1) == size && cursor.getLong(2) == modified) {
                return;
            }
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = null;
        int mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        if (file.isFile() && dot > 0) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        if (mime != null && mime.startsWith("image/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime != null && mime.startsWith("video/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mime != null && mime.startsWith("audio/")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
        }
        File parent = file.getParentFile();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        // The title is always the file's name without its extension. The phone's scanner takes an
        // audio or video file's title tag when it has one.
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        values.put("mime_type", mime);
        values.put("media_type", mediaType);
        values.put("_size", size);
        values.put("date_modified", modified);
        if (parent != null) {
            values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            values.put("bucket_display_name", parent.getName());
        }
        // A phone's scanner flags the audio in a Ringtones folder as ringtones.
        values.put("is_ringtone", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                && parent != null && parent.getName().equalsIgnoreCase("Ringtones") ? 1 : 0);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            // Videos get no width or height here, unlike the phone's scanner, which stores the
            // video's frame size.
            tags(path, parent, mediaType, values);
        }
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            values.put("width", options.outWidth);
            values.put("height", options.outHeight);
        }
        if (db.update("files", values, "_data=?", new String[]{path}) == 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            db.insert("files", null, values);
        }
    }

    /** The scanner's duration, and for audio its tags; is_music as it sets it: no ringtone, notification, alarm, podcast or recording folder. */
    private static void tags(String path, File parent, int mediaType, ContentValues values) {
        String artist = null;
        String album = null;
        String duration = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            // an untagged file
        }
        values.put("duration", duration == null ? null : Long.valueOf(duration));
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            return;
        }
        values.put("artist", artist == null ? MediaStore.UNKNOWN_STRING : artist);
        // album_id, track and year are never set here and stay null, where the phone's scanner
        // fills them for audio.
        values.put("album", album == null ? parent.getName() : album);
        values.put("is_music", parent.getName().toLowerCase(Locale.ROOT)
                .matches("ringtones|notifications|alarms|podcasts|recordings") ? 0 : 1);
    }
}
