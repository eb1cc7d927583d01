/*
 * Picks an icon by file kind from the path or name, and tags the ImageView with a key. For images,
 * videos, audio and apks it hands a Loader to MediaThumbnail to make a bitmap off the main thread.
 * The Loader draws by kind: a sampled decode, the platform's video thumbnail, an audio cover from
 * CAudioModel, or an app icon from CApkModel or ApkQuery. The bitmap is set only when the view's
 * tag still holds the same key, because a list row may have been reused meanwhile.
 */
package com.zenrivio.apptrans.thumbnail;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.apk.CApkModel;
import com.zenrivio.apptrans.cmodel.audio.CAudioModel;
import com.zenrivio.apptrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.apptrans.cmodel.common.MediaThumbnail;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.model.apk.ApkQuery;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.util.BitmapSamper;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Shows a file's kind icon at once, then the picture of an image, video, audio cover or app when
 * one can be made (loaded off the main thread and cached by MediaThumbnail / ImageLoaderEx).
 */
public class ThumbnailManager {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final ThumbnailManager instance = new ThumbnailManager();
    /**
     * KINDS and ICONS are parallel arrays: the kind at index i shows ICONS[i], so "book" at index
     * 9 shows explore_icon_epub. Adding a kind means changing both arrays at the same position.
     */
    private static final String[] KINDS = {"image", "video", "audio", "apk", "contact", "word", "excel", "ppt", "pdf", "book", "text", "zip"};
    private static final int[] ICONS = {R.drawable.explore_icon_image, R.drawable.explore_icon_video, R.drawable.explore_icon_audio,
            R.drawable.explore_icon_apk, R.drawable.explore_icon_contact, R.drawable.explore_icon_word, R.drawable.explore_icon_excel,
            R.drawable.explore_icon_ppt, R.drawable.explore_icon_pdf, R.drawable.explore_icon_epub, R.drawable.explore_icon_txt,
            R.drawable.explore_icon_zip};
    /**
     * One MediaThumbnail serves every view, so all calls share its loading.
     */
    private final MediaThumbnail mediaThumbnail = new MediaThumbnail();

    public static ThumbnailManager getInstance() {
        return instance;
    }

    public void display(ImageView imageView, String name, String path, int width, int height) {
        // Without a packageName, an apk's picture can come only from its file.
        display(imageView, name, path, null, width, height);
    }

    /**
     * The kind comes from path, else from name; an app is read by packageName when installed.
     */
    public void display(ImageView imageView, String name, String path, String packageName, int width, int height) {
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        // When both are given path decides the kind; a null path falls back to name.
        String kind = kind(path != null ? path : name);
        // A contact path shows the contact icon whatever its kind; the icon is set at once so the
        // row never shows a stale picture while loading.
        imageView.setImageResource(icon(path != null && path.startsWith("contact://") ? "contact" : kind));
        // packageName, when given, replaces path as the key passed to the loader and stored on the
        // view.
        String key = packageName != null ? packageName : path;
        boolean drawn = "image".equals(kind) || "video".equals(kind) || "audio".equals(kind) || "apk".equals(kind);
        // The tag is set before any early return, so a reused row showing a plain file drops the
        // previous file's key and a late bitmap for that file is rejected.
        imageView.setTag(R.id.recylerview_file_item_id, key);
        // Only the four pictured kinds are loaded; others keep the icon just set. A null key has
        // nothing to load or match.
        if (key == null || !drawn) {
            return;
        }
        mediaThumbnail.loadAsync(new Loader(kind, path, packageName), key, width, height, bitmap -> {
            // A recycled row may show another file by now.
            if (bitmap != null && key.equals(imageView.getTag(R.id.recylerview_file_item_id))) {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private static String kind(String url) {
        if (url == null) {
            return "";
        }
        // Checked by hand before FileClassification; lower-casing also matches ".APK".
        if (url.toLowerCase().endsWith(".apk")) {
            return "apk";
        }
        // The kind of the URL's MIME type is tried first; when that gives null, the URL alone
        // decides.
        String type = FileClassification.getInstance().getFileType(FileClassification.getInstance().getMimeTypeFromUrl(url));
        return type != null ? type : FileClassification.getInstance().getFileTypeFromUrl(url);
    }

    private static int icon(String kind) {
        int index = Arrays.asList(KINDS).indexOf(kind);
        // Any kind missing from KINDS gets the documents icon.
        return index < 0 ? R.drawable.explore_icon_documents : ICONS[index];
    }

    /**
     * MediaThumbnail asks a media model for the picture; this one makes it from the file.
     */
    private static class Loader extends CMediaBaseModel<Object> {
        private final String kind;
        private final String path;
        private final String packageName;

        Loader(String kind, String path, String packageName) {
            this.kind = kind;
            this.path = path;
            this.packageName = packageName;
        }

        /**
         * Any exception, a missing file included, yields null; the display callback skips a null
         * bitmap, so the icon stays.
         */
        @Override
        public Bitmap thumbnail(String key, int width, int height) {
            try {
                switch (kind) {
                    case "image":
                        try (InputStream in = new FileInputStream(path)) {
                            // The stream is closed once decoding returns, even when it throws.
                            return BitmapSamper.decodeFromInputStream(in, width, height);
                        }
                    case "video":
                        // MINI_KIND asks the platform for its small thumbnail size; width and
                        // height are not used for video.
                        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    case "audio":
                        return new CAudioModel().thumbnail(path, width, height);
                    default:
                        // Only apk reaches default, since display loads just the four kinds. An
                        // installed app's icon is tried by packageName first, then the apk file's
                        // own icon from path.
                        Bitmap app = packageName != null ? new CApkModel().thumbnail(packageName, width, height) : null;
                        return app != null || path == null ? app : new ApkQuery().getApkIconBitmap(path);
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void list(PageQueryRequestModel requestModel, IConsumer<Object> consumer) {
        }

        @Override
        public void delete(DeleteRequestModel deleteRequestModel) {
        }

        @Override
        public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgressUpdate) {
        }

        @Override
        public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {
        }
    }
}
