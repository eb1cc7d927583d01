/*
 * Starts the embedded HTTP server on the port from ServerConfig, sending each request to
 * ServerCenterManager and posting non-null progress to TransferProgressCacheManager. Before
 * starting, it registers two callbacks with SavePathManager. One picks the save path for an
 * incoming file from the request parameters. The other opens a write stream through a content
 * provider for a given path. If the server fails to start, it waits one second and tries once
 * more.
 */
package com.zenrivio.apptrans.daemonservice;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.servicecenter.ServerCenterManager;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.SystemUtils;
import com.zenrivio.apptrans.util.log.ConnectLogMessage;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.StartHttpService;

import fi.iki.elonen.SavePathManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.net.URLDecoder;

public class LaunchHttpService {
    private StartHttpService startHttpService = new StartHttpService();
    private ServerCenterManager serverCenterManager = new ServerCenterManager();
    private static final String TAG = LaunchHttpService.class.getName();
    /**
     * Counts failed start attempts since the last call to launch().
     */
    private int retryCount;

    LaunchHttpService() {
    }

    public void launch() {
        // Reset so that each launch() gets one retry.
        retryCount = 0;
        internalLaunch();
    }

    private void internalLaunch() {
        // Returns the full path for an incoming file: the folder from CreateAlbum.create joined
        // with a file name chosen from the uri and the parameters.
        SavePathManager.getInstance().register(params -> {
            CreateAlbum album = new CreateAlbum();
            String parentPath = album.create(params.get("uri"), params);
            String filename = null;
            // true: keep the file name as is instead of making it unique
            boolean merge = false;
            // The name comes from the "path" parameter. For example, "a%5Cb%5Cc.jpg" decodes to
            // "a\b\c.jpg", gets a leading "/", becomes "/a/b/c.jpg", and ends as "c.jpg".
            if (params.get("uri").contains("/restore/file") || params.get("uri").contains("/newwhatsappmedialist")) {
                filename = params.get("path");
                try {
                    // merge is true only when the parameter reads "true", ignoring case; a missing
                    // value gives false.
                    merge = Boolean.parseBoolean(params.get("merge"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    filename = URLDecoder.decode(filename, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!filename.startsWith("/") && !filename.startsWith("\\")) {
                    filename = "/" + filename;
                }
                while (filename.contains("\\")) {
                    filename = filename.replace("\\", "/");
                }
                if (filename.contains("/")) {
                    filename = filename.substring(filename.lastIndexOf("/") + 1);
                }

            } else if (params.get("uri").contains("/restore/")) {
                // The third segment of the uri is used. For example, "/restore/x.db/more" splits
                // into "", "restore", "x.db", ..., giving "x.db".
                String[] dirs = params.get("uri").split("/");
                filename = dirs[2];
            } else if (params.get("uri").contains("/googlebackupinsert")) {
                // A fixed name with merge set, so this name is used as is rather than made unique.
                filename = "msgstore.db.crypt12";
                merge = true;
            }
            // fileName_url overrides every earlier choice. The filename and fileName parameters
            // are used only while the name is still empty.
            if (params.containsKey("fileName_url")) {
                filename = params.get("fileName_url");
            }
            if (TextUtils.isEmpty(filename) && params.containsKey("filename")) {
                filename = params.get("filename");
            }
            if (TextUtils.isEmpty(filename) && params.containsKey("fileName")) {
                filename = params.get("fileName");
            }
            try {
                // Names taken from the path branch are decoded a second time here.
                filename = URLDecoder.decode(filename, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Drops any directory part and turns "." or ".." into an empty name.
            filename = baseName(filename);
            // With merge set, or under the parent folder checked below, the name is used exactly.
            // Otherwise FileUtil.getUniqueFileName chooses the name within parentPath.
            if (merge)
                return FileUtil.comebine(parentPath, filename);

            if (parentPath.startsWith("/data/data/com.fwhatsapp")) {
                return FileUtil.comebine(parentPath, filename);
            }
            return FileUtil.comebine(parentPath, FileUtil.getUniqueFileName(parentPath, filename));
        });

		// Opens the package named below, deletes the provider entry for filePath, then opens a
		// write stream to that same uri. It returns null if opening fails.
		SavePathManager.getInstance().setWhatsAppCallBack(filePath -> {
			try {
                SystemUtils.openApp(MainApplication.getContext(), "com.fwhatsapp");
                int ret = MainApplication.getContext().getContentResolver().delete(Uri.parse("content://com.shc.AppFileProvider.whatsapp" + filePath), "", new String[]{});
				LogMessagerUtil.debug(this.getClass(), ret == 0 ? "已删除WhatsApp数据库" : "删除异常");
				return MainApplication.getContext().getContentResolver().openAssetFileDescriptor(Uri.parse("content://com.shc.AppFileProvider.whatsapp" + filePath), "w").createOutputStream();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		});
        String portStr = ServerConfig.getInstance().getPort();
        // Integer.parseInt throws NumberFormatException if the configured port is not numeric.
        startHttpService.Start(Integer.parseInt(portStr), request -> {
            return serverCenterManager.handler(request);
        }, result -> {
            if (result) {
                new ConnectLogMessage().httpListenning();
            } else {
                LogMessagerUtil.logERROR(TAG, "start http servie failed:");
                try {
                    // Waits one second on the callback's thread before retrying.
                    Thread.sleep(1000L);
                } catch (Exception e) {

                }
                retryLaunch();
            }
        }, progress -> {
            if (progress != null) {
                TransferProgressCacheManager.getInstance().post(progress);
            }
        });
    }

    /**
     * Opens the uri in "w" mode, writes an empty array, flushes, syncs the descriptor and closes
     * it. Any failure is printed and not rethrown.
     */
    private void clearDbCache(String url) {
        FileOutputStream os;
        try {
            android.content.res.AssetFileDescriptor assetFD = MainApplication.getContext().getContentResolver().openAssetFileDescriptor(Uri.parse(url), "w");
            os = assetFD.createOutputStream();
            os.write(new byte[]{});
            os.flush();
            os.getFD().sync();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SyncFailedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void retryLaunch() {
        retryCount++;
        // The first failure makes the count 1 and retries; a second failure makes it 2 and stops.
        // This allows at most two attempts per launch().
        if (retryCount < 2)
            internalLaunch();
    }

    /**
     * Examples: "..\x/y.txt" gives "y.txt", "a/.." gives "", and null stays null.
     */
    private static String baseName(String name) {
        if (name == null)
            return null;
        String n = name.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        if (".".equals(n) || "..".equals(n))
            return "";
        return n;
    }
}
