/*
 * Finds and decodes a song's cover through the media store in two steps. getAudioThumbnaiMetadata
 * maps a file path to its audio and album ids. getAudioThumbnail opens the album art for those ids
 * and decodes it with a power-of-two sample size. Failures in either step are logged and turn into
 * default ids or null rather than being thrown.
 */
package com.zenrivio.apptrans.model.media.audio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

/**
 * A song's cover from the media store, scaled down to about width x height.
 */
public class AudioThumbnail {
    private static final String TAG = AudioThumbnail.class.getName();
    /**
     * The album art table's content uri; an album id is appended to it to name one album's cover.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    private final int width;
    private final int height;

    public AudioThumbnail(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The song's ids in the audio table, found by its path.
     */
    public AudioThumbnaiMetadata getAudioThumbnaiMetadata(String path) {
        AudioThumbnaiMetadata metadata = new AudioThumbnaiMetadata();
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        // Matches rows whose DATA column equals the path and reads only the first; the
        // try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                metadata.setAudioId(cursor.getLong(0));
                metadata.setAlbumId(cursor.getLong(1));
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query audio ids ex:" + e.getMessage());
        }
        return metadata;
    }

    /**
     * The album's cover, else the song's own; null when there is none.
     */
    public Bitmap getAudioThumbnail(long audioId, long albumId) {
        Uri uri;
        // The album's cover is preferred; the song's own albumart path is used only when the album
        // id is unknown. An album id of 0 counts as known.
        if (albumId >= 0) {
            uri = ContentUris.withAppendedId(ALBUM_ART, albumId);
        } else if (audioId >= 0) {
            uri = Uri.withAppendedPath(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId), "albumart");
        } else {
            return null;
        }
        try (ParcelFileDescriptor pfd = MainApplication.getContext().getContentResolver().openFileDescriptor(uri, "r")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this pass reads only the image's size into outWidth and
            // outHeight, without decoding pixels.
            BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the next halving would still be at least width by
            // height. For a 1200x1200 cover and a 300x300 target: 1200/2=600 gives 2, 1200/4=300
            // gives 4, 1200/8=150 stops, so the bitmap decodes at 300x300.
            while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            // Clearing the flag makes the second pass decode real pixels at the chosen sample
            // size.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "no cover:" + e.getMessage());
            return null;
        }
    }
}
