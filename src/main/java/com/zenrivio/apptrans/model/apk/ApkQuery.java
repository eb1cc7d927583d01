/*
 * Reads installed-app and APK-file details from Android's PackageManager and external storage, and
 * turns them into protocol metadata objects with download URLs, thumbnail URLs, sizes and icon
 * bytes. The installed-app listings skip packages without a version name and the
 * "androidx.multidex" package. They build one AppMetaData per app and convert the result to the
 * caller's subclass by a JSON round trip. The directory listing forces a client-supplied path
 * under the AppTrans folder of external storage and rejects any path whose canonical form falls
 * outside it. The icon helpers load a Drawable from an installed package or from an archive file
 * and rasterize it through drawableToBitmap.
 */
package com.zenrivio.apptrans.model.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.sqlite.model.AppHistoryBean;
import com.zenrivio.apptrans.util.BitmapSamper;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ApkQuery {
    private static final String TAG = ApkQuery.class.getCanonicalName();

    /**
     * Returns data only for this app's own package. Returns null if that package is absent or the
     * package query fails.
     */
    public AppMetaData getMe() {
        List<AppMetaData> list = new ArrayList<>();
        List<PackageInfo> packages;
        PackageManager pm = MainApplication.getContext().getPackageManager();
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + e.getMessage());
            return null;
        }

        AppMetaData appData = null;
        for (PackageInfo packageInfo : packages) {
            // Packages with a null versionName are skipped, so if this app's own entry has none
            // the method returns null.
            if (packageInfo.versionName == null) {
                continue;
            }
            if (!packageInfo.packageName.equals(MainApplication.getContext().getPackageName())) {
                continue;
            }

            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            appData = new AppMetaData();
            appData.setPackageName(packageInfo.packageName);
            appData.setName(appName);
            appData.setVersionName(packageInfo.versionName);
            appData.setVersionCod(packageInfo.versionCode);
            String url = packageInfo.applicationInfo.sourceDir;
            appData.setUrl(url);
            appData.setDownloadUrl(UrlUtil.urlEncode(url) + "?category=download");
            String thumbnailUrl = packageInfo.packageName + "?filetype=apk";
            appData.setThumbnailUrl(thumbnailUrl);
            // If the size lookup throws, the entry is still returned with its size left unset.
            try {
                appData.setSize(getApkSize(MainApplication.getContext(), packageInfo.packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(appData);
            // Package names are unique, so the first match is the only one and the scan can stop.
            break;
        }
        return appData;
    }

    /**
     * Returns the first non-system installed app whose source path occurs inside url. Returns null
     * for an empty url, a failed package query, or no match.
     */
    public AppMetaData getShareApp(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        List<AppMetaData> list = list(AppMetaData.class);
        if (list != null) {
            for (AppMetaData item : list) {
                // The check is a substring test, not equality, so a url with extra text such as
                // "/data/app/x/base.apk?category=download" still matches the app whose url is
                // "/data/app/x/base.apk".
                if (url.contains(item.getUrl())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Lists the APK files directly inside one directory under external-storage/AppTrans, using a
     * client-style path that may be URL-encoded, use backslashes or carry a drive letter. Returns
     * an empty list when the path resolves outside that folder.
     */
    public List<AppHistoryBean> list(String directory) {

        // If UTF-8 decoding throws, the path is used undecoded.
        try {
            directory = URLDecoder.decode(directory, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!directory.startsWith("/") && !directory.startsWith("\\")) {
            directory = "/" + directory;
        }
        while (directory.contains("\\")) {
            directory = directory.replace("\\", "/");
        }

        // Everything up to the first colon is dropped. Trace for "C:\AppTrans\apk": the leading
        // slash gives "/C:\AppTrans\apk", slash conversion gives "/C:/AppTrans/apk", and this cut
        // leaves "/AppTrans/apk".
        if (directory.toUpperCase().contains("C:") || directory.toUpperCase().contains("D:")
                || directory.toUpperCase().contains("E:") || directory.toUpperCase().contains("F:")) {
            directory = directory.substring(directory.indexOf(":") + 1);
        }
        // This is a plain prefix test, so "/AppTransX" passes here and is then rejected by the
        // canonical check below.
        if (!directory.startsWith("/AppTrans"))
            directory = "/AppTrans" + directory;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + directory;
        List<AppHistoryBean> files = new ArrayList<>();
        File dirs = new File(path);
        File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "AppTrans");
        // Canonical paths resolve "..", so input such as "/AppTrans/../Download" lands outside the
        // base and yields an empty list instead of a listing.
        if (!isWithinDirectory(baseDir, dirs)) {
            return files;
        }
        if (dirs.isDirectory()) {
            for (File file : dirs.listFiles()) {
                // The file type comes from the file name's extension through the JDK file-name
                // map, not from the file's contents.
                if ("application/vnd.android.package-archive"
                        .equals(URLConnection.getFileNameMap().getContentTypeFor(file.getName()))) {
                    AppHistoryBean entity = new AppHistoryBean();
                    entity.setPath(file.getAbsolutePath());
                    entity.setSize(file.length());
                    entity.setName(file.getName());
                    // The create time is the moment of listing, not the file's own timestamp.
                    entity.setCreateTime(System.currentTimeMillis());

                    PackageManager pm = MainApplication.getContext().getPackageManager();
                    PackageInfo info = pm.getPackageArchiveInfo(entity.getPath(),
                            PackageManager.GET_ACTIVITIES);
                    // An archive the package manager cannot parse is still listed, only without a
                    // package name.
                    if (info != null) {
                        entity.setPackageName(info.packageName);
                    }
                    files.add(entity);
                }
            }
        }
        return files;
    }

    /**
     * True when file's canonical path equals base or lies below it. Adding the separator keeps a
     * sibling such as ".../AppTrans2" from matching ".../AppTrans". An IOException while resolving
     * counts as outside.
     */
    private static boolean isWithinDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lists installed non-system apps with name, version, source path, encoded download URL,
     * thumbnail URL and APK size. Returns null if the package query fails.
     */
    public <T extends AppMetaData> List<T> list(Class<T> clazz) {
        List<AppMetaData> list = new ArrayList<>();
        List<PackageInfo> packages;
        PackageManager pm = MainApplication.getContext().getPackageManager();
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + e.getMessage());
            return null;
        }
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.versionName == null)
                continue;
            if (packageInfo.packageName.equals("androidx.multidex"))
                continue;

            // The result is 0 for user apps and FLAG_SYSTEM for system apps. System apps are
            // skipped, so every stored flag here is 0.
            int flag = packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
            if (flag != 0)
                continue;

            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            AppMetaData appData = new AppMetaData();
            appData.setId(packageInfo.applicationInfo.uid);
            appData.setPackageName(packageInfo.packageName);
            appData.setName(appName);
            appData.setVersionName(packageInfo.versionName);
            appData.setVersionCod(packageInfo.versionCode);
            String url = packageInfo.applicationInfo.sourceDir;
            appData.setUrl(url);
            appData.setDownloadUrl(UrlUtil.urlEncode(url) + "?category=download");
            appData.setFlage(flag);
            String thumbnailUrl = packageInfo.packageName + "?filetype=apk";
            appData.setThumbnailUrl(thumbnailUrl);
            try {
                appData.setSize(getApkSize(MainApplication.getContext(), packageInfo.packageName));
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(appData);
        }
        // Serializing the AppMetaData list to JSON and parsing it back as clazz is how the entries
        // become instances of the requested subclass.
        return FastTransJson.fromToListJson(FastTransJson.toJson(list), clazz);
    }

    /**
     * Like the class-only list, but type picks "user", "system" or "all" apps, and each entry also
     * carries the PackageInfo as JSON and Base64 icon bytes. Each package is handled by a pool
     * task, and the call blocks until all of them have run. Any other type value gives an empty
     * list.
     */
    public <T extends AppMetaData> List<T> list(final String type, Class<T> clazz) {
        final List<AppMetaData> appDatas = new ArrayList<>();
        List<PackageInfo> packages;
        final PackageManager pm = MainApplication.getContext().getPackageManager();
        try {
            packages = pm.getInstalledPackages(0);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query apk list ex:" + e.getMessage());
            return null;
        }

        // Counts the tasks created; the wait below ends when finished reaches this number.
        int count = 0;
        // number of tasks that have run, whether or not they added an entry
        final AtomicInteger finished = new AtomicInteger();
        int corePoolSize = 50;               //the number of threads to keep in the pool, even if they are idle
        int maximumPoolSize = 100;            //the maximum number of threads to allow in the pool
        long keepAliveTime = 1L;               //when the number of threads is greater than the core, this is the maximum time that excess idle threads will wait for new tasks before terminating.
        TimeUnit unit = TimeUnit.SECONDS;                       //keepAliveTime 参数的时间单位。
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10000);                 //在执行任务之前用于保持任务的队列。
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);

        for (int i = 0; i < packages.size(); i++) {
            final PackageInfo pkg = packages.get(i);
            if (pkg.versionName == null)
                continue;
            if (pkg.packageName.equals("androidx.multidex")) {
                continue;
            }
            count++;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        int flag = pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM;
                        // FLAG_SYSTEM is bit value 1, so flag is exactly 0 or 1 here. For example,
                        // a system app under type "user" has flag 1 and is skipped, while "all"
                        // accepts every package.
                        if (flag == 0 && "user".equals(type) || flag == 1 && "system".equals(type) || "all".equals(type)) {
                            String appName = pkg.applicationInfo.loadLabel(pm).toString();
                            AppMetaData appData = new AppMetaData();
                            appData.setId(pkg.applicationInfo.uid);
                            appData.setPackageName(pkg.packageName);
                            appData.setName(appName);
                            appData.setVersionName(pkg.versionName);
                            appData.setVersionCod(pkg.versionCode);
                            String url = pkg.applicationInfo.sourceDir;
                            appData.setUrl(url);
                            appData.setDownloadUrl(UrlUtil.urlEncode(url) + "?category=download");
                            appData.setFlage(flag);
                            // Stores the whole PackageInfo as JSON alongside the selected fields.
                            appData.setOriginData(FastTransJson.toJson(pkg));

                            //apk image
                            Bitmap icon = drawableToBitmap(pkg.applicationInfo.loadIcon(pm));
                            // The icon bytes come from BitmapSamper.Bitmap2Bytes and are
                            // Base64-encoded with NO_WRAP, so the string has no line breaks.
                            appData.setThumbnailData(Base64.encodeToString(BitmapSamper.Bitmap2Bytes(icon), Base64.NO_WRAP));
                            try {
                                appData.setSize(getApkSize(MainApplication.getContext(), pkg.packageName));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            appDatas.add(appData);
                        }
                    } finally {
                        // Incremented in finally so that a task that throws still counts, and the
                        // wait loop can reach count.
                        finished.incrementAndGet();
                    }
                }
            };
            // Only the first task goes through execute, which starts a worker thread. The rest are
            // put straight into the work queue, where already-started worker threads take them.
            if (count == 1) {
                threadPoolExecutor.execute(runnable);
            } else {
                threadPoolExecutor.getQueue().add(runnable);
            }
        }

        // Spins until every created task has run. With no eligible packages, count is 0 and the
        // loop exits at once.
        while (true) {
            if (count == finished.get()) {
                break;
            }
        }
        // Shutdown comes only after all tasks have finished, so no queued work is discarded.
        threadPoolExecutor.shutdown();
        return FastTransJson.fromToListJson(FastTransJson.toJson(appDatas), clazz);
    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. With no fallback for a
     * non-positive width or height, Bitmap.createBitmap throws IllegalArgumentException in that
     * case.
     */
    public Bitmap getBitmapIcon(Drawable drawable) {
        final Bitmap output = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return output;
    }

    /**
     * Returns raw, uncompressed pixel bytes, four per pixel for ARGB_8888. For example, a 48x48
     * icon gives 48*48*4 = 9216 bytes. A null drawable gives null.
     */
    public byte[] getByteArrayIcon(Drawable drawable) {
        if (drawable != null) {
            Bitmap bitmap = getBitmapIcon(drawable);
            if (bitmap != null) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(byteBuffer);
                return byteBuffer.array();
            }
        }
        return null;
    }

    /**
     * Returns the byte length of the installed package's public APK file, and throws
     * NameNotFoundException if the package is not installed. File.length gives 0 for a file that
     * is missing or unreadable.
     */
    private static long getApkSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
        File file = new File(appInfo.publicSourceDir);
        return file.length();
    }

    /**
     * Synchronized, so concurrent calls on the same instance run one at a time. Returns null when
     * the package is not installed.
     */
    public synchronized byte[] queryAppIcon(String packageName) {
        PackageInfo packageInfo;
        PackageManager pm = MainApplication.getContext().getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            return BitmapSamper.Bitmap2Bytes(drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as queryAppIcon but returns the Drawable without rasterizing it. Returns null
     * when the package is not installed.
     */
    public Drawable queryAppIconDrawable(String packageName) {
        PackageInfo packageInfo;
        PackageManager pm = MainApplication.getContext().getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            return packageInfo.applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the BitmapDrawable's own bitmap when there is one, and otherwise renders the
     * drawable into a new bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable, which reports -1, get a
        // 1x1 bitmap, because createBitmap rejects sizes of zero or less.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888); // 創建圖片
        }
        Canvas canvas = new Canvas(bitmap); // 創建畫布
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Treats the file id as the filesystem path of an APK and fills in its package name, version
     * and a thumbnail URL. If the archive cannot be parsed, those fields stay as they were.
     */
    private void analyseDiskApk(FileMetaData fileMetaData) {
        String url = fileMetaData.getFileId();
        getApkIcon(url);
        try {
            PackageManager pm = MainApplication.getContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(url,
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                fileMetaData.setPackageName(info.packageName);
                fileMetaData.setVersion(info.versionName);
                // The "diskapk" tag marks an archive on disk, while installed apps use
                // "?filetype=apk" keyed by package name.
                String thumbnailUrl = url + "?filetype=diskapk";
                fileMetaData.setThumbnailUrl(thumbnailUrl);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "get apk detail info ex:" + e.getMessage());
        }
    }

    /**
     * A null list is ignored. Each item is updated in place.
     */
    public void analyseDiskApk(List<FileMetaData> fileMetaDatas) {
        if (fileMetaDatas != null) {
            for (FileMetaData item : fileMetaDatas) {
                analyseDiskApk(item);
            }
        }
    }

    /**
     * Loads the icon declared inside an APK file that need not be installed. Returns null when the
     * archive cannot be parsed or loading the icon runs out of memory.
     */
    public Drawable getApkIconDrawable(String apkFilePath) {
        Drawable icon;
        PackageManager pm = MainApplication.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        if (info == null)
            return null;
        ApplicationInfo appInfo = info.applicationInfo;
        // Archive info does not point at the file for resource loading, so both source paths are
        // set to the archive to let loadIcon read the icon from it.
        appInfo.sourceDir = apkFilePath;
        appInfo.publicSourceDir = apkFilePath;
        try {
            icon = appInfo.loadIcon(pm);
        } catch (OutOfMemoryError e) {
            LogMessagerUtil.logERROR("ApkIconLoader", e.toString());
            return null;
        }
        return icon;
    }

    /**
     * Returns the APK file's icon as bytes from BitmapSamper.Bitmap2Bytes, or null when no icon
     * can be loaded.
     */
    public byte[] getApkIcon(String apkFilePath) {
        Drawable icon = getApkIconDrawable(apkFilePath);
        if (icon == null)
            return null;
        Bitmap bitmap = drawableToBitmap(icon);
        if (bitmap == null)
            return null;
        return BitmapSamper.Bitmap2Bytes(bitmap);
    }

    /**
     * Same path as getApkIcon but stops at the Bitmap instead of encoding it.
     */
    public Bitmap getApkIconBitmap(String apkFilePath) {
        Drawable icon = getApkIconDrawable(apkFilePath);
        if (icon == null)
            return null;
        Bitmap bitmap = drawableToBitmap(icon);
        if (bitmap == null)
            return null;
        return bitmap;
    }
}
