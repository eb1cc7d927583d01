/*
 * Chooses and creates the folders on external storage where uploaded or restored files are
 * written, and returns each folder as a path string. The url-based create routes an upload
 * endpoint to a builder for its kind (image, video, audio, file, apk). When the builder yields
 * null it falls back to a fixed apptrans subfolder. getSavePathFolder and the type-based create
 * choose by content type with no fallback. Most builders call createapptrans, which ensures the
 * <external storage>/apptrans root, then createDefaultAlbum or createFolder for the subfolder.
 * Album ids with no default folder are looked up in MediaConfig, which Bucket and PhotoBucket fill
 * while listing albums.
 */
package com.zenrivio.apptrans.model.media;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.config.MediaConfig;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;
import java.net.URLDecoder;
import java.util.Map;

public class CreateAlbum {
    /**
     * Maps a content type to its default folder without reading request parameters; an empty or
     * unknown type gives apptrans/files. Example: "image" first creates apptrans/Pictures, then
     * photos inside it.
     */
    public String getSavePathFolder(String type) {
        String path = null;
        if (TextUtils.isEmpty(type)) {
            path = createDefaultAlbum("files");
            return path;
        }
        switch (type) {
            case "image":
                path = createFolder(createDefaultAlbum(Environment.DIRECTORY_PICTURES), "photos");
                break;
            case "video":
                path = createDefaultAlbum(Environment.DIRECTORY_MOVIES);
                break;
            case "audio":
                path = createDefaultAlbum(Environment.DIRECTORY_MUSIC);
                break;
            case "apk":
                path = createAppFileProviderPath();
                break;

            default:
                path = createDefaultAlbum("files");
        }
        return path;
    }

    /**
     * Uses the same builders as the url-based overload, but an unrecognized type, including "apk",
     * returns null and nothing substitutes a fallback.
     */
    public String create(String type, RequestData requestData) {
        String path = null;
        switch (type) {
            case "image":
                path = createImageAlbum(requestData.getParameters());
                break;
            case "other":
                path = createFileFolder(requestData.getParameters());
                break;
            case "video":
                path = createVideoAlbum(requestData.getParameters());
                break;
            case "audio":
                path = createAudioAlbum(requestData.getParameters());
                break;
        }
        return path;
    }

    /**
     * 创建文件夹
     *
     * @param url
     * @param requestData
     * @return
     */
    public String create(String url, Map<String, String> requestData) {
        // Checks run in this order, so exact endpoints are matched before the contains-based ones.
        // "/restore/file" must be tested before the general "/restore/" branch, or restore uploads
        // would go to the cache folder.
        String path = null;
        if ("/fileupload".equals(url)) {
            path = createFileFolder(requestData);
            // The fixed fallback applies only when the builder returns null, for example when
            // MediaConfig knows no folder for a video or audio albumId.
            if (path == null)
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apptrans/" + "Files" + "/";
        } else if ("/videoupload".equals(url)) {
            path = createVideoAlbum(requestData);
            if (path == null)
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apptrans/" + "Videos" + "/";
        } else if ("/audioupload".equals(url)) {
            path = createAudioAlbum(requestData);
            if (path == null)
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apptrans/" + "Audios" + "/";
        } else if ("/photoupload".equals(url)) {
            path = createImageAlbum(requestData);
            if (path == null)
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apptrans/" + "Photos" + "/";
        } else if ("/apkupload".equals(url)) {
            path = createAppFileProviderPath();
            if (path == null)
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apptrans/" + "Apks" + "/";
        } else if ("/sdcardfileupload".equals(url)) {
            // "/" or no parentId names the card's root, as SdcardFileModel reads it
            String parentId = requestData.get("parentId");
            path = TextUtils.isEmpty(parentId) || FileUtil.isRootDirectory(parentId)
                    ? ServerConfig.getInstance().getSecondarySdcardPath() : createFileFolder(requestData);
        } else if ("/importvcf".equals(url)) {
            // vCard imports go to a contact folder in the app's external cache directory rather
            // than to shared storage.
            path = getSystemCacheFolder();
        } else if ((url.contains("/restore/file") || url.contains("/newwhatsappmedialist"))) {


            // The client's path is normalized into a target file under shared storage, and the
            // upload folder is that file's parent. Example: C:\Backup\a.jpg becomes
            // /C:\Backup\a.jpg, then /C:/Backup/a.jpg. Dropping the drive gives /Backup/a.jpg,
            // which gains /AppTrans and the storage root, so the folder returned is
            // <storage>/AppTrans/Backup.
            String value = requestData.get("path");
            try {
                // URLDecoder also turns "+" into a space; a decoding failure is only logged, and
                // the raw value is kept.
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A leading separator is added first so the prefix checks below always compare against
            // a rooted path.
            if (!value.startsWith("/") && !value.startsWith("\\")) {
                value = "/" + value;
            }

            while (value.contains("\\")) {
                value = value.replace("\\", "/");
            }

            //安卓11 及以上版本, 不属于本应用的 /Android/data 路径去掉该前缀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && value.startsWith("/Android/data") && !value.startsWith("/Android/data/" + MainApplication.getContext().getPackageName())) {
                value = value.replace("/Android/data", "");
            }


            //去掉 Windows 盘符
            if (value.toUpperCase().contains("C:") || value.toUpperCase().contains("D:") || value.toUpperCase().contains("E:") || value.toUpperCase().contains("F:")) {
                value = value.substring(value.indexOf(":") + 1);
            }

            //不需要变更恢复路径
            if (value.startsWith("/data/data/com.fwhatsapp")) {

            } else {
                // Paths not already under one of the two accepted top folders are put under
                // /AppTrans before the storage root is prepended.
                if (!value.startsWith("/WhatsApp") && !value.startsWith("/AppTrans")) {
                    //add AppTrans
                    value = "/AppTrans" + value;
                }
                value = Environment.getExternalStorageDirectory().getAbsolutePath() + value;
            }
            // Hidden segments are unhidden before the directory is made, so /.x/f.txt lands in a
            // visible x folder.
            value = removeHideFolder(value);
            File file = new File(value);
            // mkdirs creates every missing level; the parent path is returned even if creation
            // fails.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            path = file.getParentFile().getAbsolutePath();
        } else if (url.contains("/restore/")) {
            // Other restore endpoints write to a Protocol folder in the app's external cache, and
            // this path is returned without creating the folder.
            path = MainApplication.getContext().getExternalCacheDir().getAbsolutePath() + "/Protocol/";
        } else if (url.contains("/googlebackupinsert")) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() +"/WhatsApp/Databases";
        }else {
            // Any other endpoint is treated as a generic file upload, resolved by fileType or
            // parentId.
            path = createFileFolder(requestData);
        }
        return path;
    }

    //去掉路径中各级目录名开头的 "."
    private String removeHideFolder(String path) {
        // Rebuilds the path by splitting on "/", stripping one leading "." from each segment and
        // putting "/" before every segment. Example: .thumbnails becomes thumbnails.
        String[] array = path.split("/");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (array[i].startsWith(".")) {
                array[i] = array[i].substring(1);
            }
            if ("..".equals(array[i])) {
                continue;
            }
            stringBuilder.append("/").append(array[i]);
        }
        return stringBuilder.toString();
    }


    /**
     * parentNode takes precedence over albumId: it is URL-decoded and created as a folder under
     * apptrans/Pictures. Otherwise the default photo album id maps to apptrans/Pictures/photos,
     * and any other id to the folder MediaConfig recorded for it. With neither key the result is
     * null.
     */
    private String createImageAlbum(Map<String, String> requestData) {
        String path = null;
        if (requestData.containsKey("parentNode")) {
            String parentNode = UrlUtil.urlDecode(requestData.get("parentNode"));
            path = createFolder(createDefaultAlbum(Environment.DIRECTORY_PICTURES), parentNode);
        } else {
            if (requestData.containsKey("albumId")) {
                String albumId = requestData.get("albumId");
                if ("apptransfer_photo_albumId".equals(albumId)) {
                    path = createFolder(createDefaultAlbum(Environment.DIRECTORY_PICTURES), "photos");
                } else {
                    path = MediaConfig.getInstance().getAlbumFolder(albumId);
                }
            }
        }
        return path;
    }

    /**
     * albumId is checked before parentNode here, the reverse of the image builder. An id that
     * MediaConfig has no folder for returns null, so the url-based caller's fallback applies.
     * parentNode is used as received, as a folder name under apptrans.
     */
    private String createAudioAlbum(Map<String, String> requestData) {
        String path = null;
        if (requestData.containsKey("albumId")) {
            String albumId = requestData.get("albumId");
            if ("apptransfer_audio_albumId".equals(albumId)) {
                path = createDefaultAlbum(Environment.DIRECTORY_MUSIC);
            } else {
                path = MediaConfig.getInstance().getAlbumFolder(albumId);
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
            }
        } else if (requestData.containsKey("parentNode")) {
            String parentNode = requestData.get("parentNode");
            path = createDefaultAlbum(parentNode);
        }
        return path;
    }

    /**
     * Same order as the audio builder, but parentNode is URL-decoded before it becomes a folder
     * under apptrans.
     */
    private String createVideoAlbum(Map<String, String> requestData) {
        String path = null;
        if (requestData.containsKey("albumId")) {
            String albumId = requestData.get("albumId");
            if ("apptransfer_video_albumId".equals(albumId)) {
                path = createDefaultAlbum(Environment.DIRECTORY_MOVIES);
            } else {
                path = MediaConfig.getInstance().getAlbumFolder(albumId);
                if (TextUtils.isEmpty(path)) {
                    return null;
                }
            }
        } else if (requestData.containsKey("parentNode")) {
            String parentNode = requestData.get("parentNode");
            parentNode = UrlUtil.urlDecode(parentNode);
            path = createDefaultAlbum(parentNode);
        }
        return path;
    }


    /**
     * Joins parent and name with FileUtil.comebine and always returns the joined path. A plain
     * file occupying that name is deleted; otherwise mkdirs creates any missing levels.
     */
    private String createFolder(String parent, String albumName) {
        albumName = FileUtil.comebine(parent, albumName);
        File file = new File(albumName);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        return albumName;
    }

    /**
     * Used by the "/importvcf" route; the folder is created through createFolder inside the
     * external cache directory.
     */
    public String getSystemCacheFolder() {
        return createFolder(MainApplication.getContext().getExternalCacheDir().getAbsolutePath(), "contact");
    }


    /**
     * fileType wins when present: "book" and "contactHeadImage" give fixed subfolders of apptrans,
     * created if absent, and "messageAttachMent" gives the .cache folder. Otherwise parentId
     * decides. The default files album id maps to apptrans/files, and an id
     * FileUtil.isRootDirectory accepts maps to the storage root. Any other id is URL-decoded and
     * used as the folder without creating it, e.g. %2FDownload becomes /Download.
     */
    private String createFileFolder(Map<String, String> requestData) {
        String path = null;
        if (requestData.containsKey("fileType")) {
            String fileType = requestData.get("fileType");
            if ("book".equals(fileType)) {
                path = FileUtil.comebine(createapptrans(), "book");
                File file = new File(path);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                } else {
                    file.mkdirs();
                }
                return path;
            } else if ("contactHeadImage".equals(fileType)) {
                path = FileUtil.comebine(createapptrans(), ".headImage");
                File file = new File(path);
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    }
                } else {
                    file.mkdirs();
                }
                return path;
            } else if ("messageAttachMent".equals(fileType)) {
                return createapptransChache();
            }
        }
        if (requestData.containsKey("parentId")) {
            String parentId = requestData.get("parentId");
            if ("apptransfer_files_albumId".equals(parentId)) {
                path = createDefaultAlbum("files");
            } else {
                path = parentId;
                if (FileUtil.isRootDirectory(parentId))
                    path = Environment.getExternalStorageDirectory().getPath();
                try {
                    path = URLDecoder.decode(path, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Without a usable fileType or parentId, uploads go to the storage root.
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        return path;
    }


    /**
     * Ensures the apptrans root, then a child named folderName. mkdir makes only the last level,
     * so a nested name with missing middle folders is not created, though its path is still
     * returned. An empty name returns null, after the root has already been ensured.
     */
    public String createDefaultAlbum(String folderName) {
        String rootPath = createapptrans();
        if (TextUtils.isEmpty(folderName))
            return null;
        String albumName = FileUtil.comebine(rootPath, folderName);
        File createFile = new File(albumName);
        if (createFile.exists()) {
            if (createFile.isFile()) {
                createFile.delete();
                createFile.mkdir();
            }
        } else {
            createFile.mkdir();
        }
        return albumName;
    }

    /**
     * Returns <external storage>/apptrans and replaces a plain file of that name with a directory;
     * every builder that uses the root calls this first.
     */
    public String createapptrans() {
        String rootPath = FileUtil.comebine(Environment.getExternalStorageDirectory().getAbsolutePath(), "apptrans");
        File rootDir = new File(rootPath);

        if (rootDir.exists()) {
            if (rootDir.isFile()) {
                rootDir.delete();
                rootDir.mkdir();
            }
        } else {
            rootDir.mkdir();
        }
        return rootPath;
    }

    /**
     * The hidden .cache folder under apptrans holds message attachments; deleteMessageAttachment
     * resolves names against it.
     */
    public String createapptransChache() {
        String rootPath = createapptrans();
        String path = FileUtil.comebine(rootPath, ".cache");
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        } else {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Same pattern as the .cache folder, for a download subfolder of apptrans.
     */
    public String createDownloader() {
        String rootPath = createapptrans();
        String path = FileUtil.comebine(rootPath, "download");
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
        } else {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Returns true whenever the file existed, without checking whether delete succeeded. Fetching
     * the folder also recreates it if it is missing.
     */
    public boolean deleteMessageAttachment(String name) {
        String rootPath = createapptransChache();
        String path = FileUtil.comebine(rootPath, name);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Sits directly under the storage root, not under apptrans, and keeps its trailing slash; the
     * result of mkdir is ignored.
     */
    public String createAppFileProviderPath() {
        String path = Environment.getExternalStorageDirectory().getPath() + "/apkInstallPageTmp/";
        new File(path).mkdir();
        return path;
    }


}
