/*
 * Supplies app (APK) data to the transfer layer: an asynchronous list of installed apps read
 * through ApkQuery, icon thumbnails, a count-and-size summary, and two send routines. Both send
 * routines take the first TransferEntity, read its JSON path strings into ApkTransEntity objects,
 * build one SendBean per entry aimed at an upload URL on the receiving device's IP, and hand each
 * to a shared TransferCore, forwarding progress to the caller. They differ in endpoint, album id
 * and type, and both stop early once the model's cancel state is set. A null callback is checked
 * before each use and skipped.
 */
package com.zenrivio.apptrans.cmodel.apk;

import android.graphics.Bitmap;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.apptrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.cmodel.common.TransferCore;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.model.apk.ApkQuery;
import com.zenrivio.apptrans.rx.BaseOberver;
import com.zenrivio.apptrans.util.BitmapSamper;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Model layer for installed apps:
 * listing, transfer and statistics
 *
 */
public class CApkModel extends CMediaBaseModel<List<AppMetaData>> {
    private final static String TAG = CApkModel.class.getName();

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> callback) {

    }

    @Override
    public void list(PageQueryRequestModel model, IConsumer<List<AppMetaData>> callback) {

        // Null callbacks are skipped; a failed query reaches the callback as null rather than as
        // an exception, so callers must treat null as an error.
        BaseOberver observer=new BaseOberver<List<AppMetaData>>() {
            @Override
            public void onNext(List<AppMetaData> metaValue) {
                if(callback!=null){
                    callback.accept(metaValue);
                }
            }

            @Override
            public void onError(Throwable thr) {
                if(callback!=null){
                    callback.accept(null);
                }
            }
        };

        // The ApkQuery runs on the IO scheduler and the result is delivered on the Android main
        // thread, so the callback may touch views. Any exception is rethrown with an "rx ex:"
        // prefix, which RxJava routes to onError above.
        Observable.create((ObservableEmitter<List<AppMetaData>> emitter)->{
                    try {
                        emitter.onNext(new ApkQuery().list(AppMetaData.class));
                    }catch (Exception ex){
                        throw new Exception("rx ex:"+ex.getMessage() );
                    }
                })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(observer);

    }

    @Override
    public void delete(DeleteRequestModel model) {

    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> entites, IConsumer<ProgressData> callback) {
        // Only the first TransferEntity is used; a null or empty list, null paths, or no send
        // Wi-Fi data for the task's device ends the call without any progress report.
        if (entites == null || entites.size() == 0) {
            return;
        }
        TransferEntity entity = entites.get(0);
        List<String> paths = entity.getPaths();
        if (paths == null) {
            return;
        }

        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(taskCommonInfo.getDeviceId());
        if (wifiConnectionData == null) {
            return;
        }
        // Apps go to the "/apkupload" endpoint on the peer's IP; the other transfer overload uses
        // "/fileupload".
        String url = UrlUtil.getAddress(wifiConnectionData.getIp(), "/apkupload",
                false);

        // One TransferCore and one Gson serve the whole loop.
        TransferCore transferCore = new TransferCore();
        Gson gson = new Gson();
        for (String pathStr : paths) {
            try {
                // Cancellation is checked before each entry, so an entry already handed to send is
                // not interrupted here, but the remaining ones are skipped.
                if (this.isCancel()) {
                    break;
                }
                // Each path string is JSON for an ApkTransEntity; its path becomes the file to
                // send and its name the file name given to the receiver.
                ApkTransEntity apkEntity = gson.fromJson(pathStr, new TypeToken<ApkTransEntity>() {
                }.getType());
                SendBean sendBean = new SendBean();

                sendBean.setPath(apkEntity.getPath());
                sendBean.setFileName(apkEntity.getName());

                sendBean.setUrl(url);
                sendBean.setAlbumId("apk"+"_"+"albumId");

                sendBean.setType("apk");
                ProgressData data = new ProgressData();
                data.setSendBean(sendBean);
                transferCore.send(taskCommonInfo, data, (progress) -> {
                    if (callback != null) {
                        callback.accept(progress);
                    }
                });
            } catch (Exception ex) {
                // An entry that throws, from malformed JSON or a failing send, is logged and
                // skipped, so the loop goes on with the next path.
                LogMessagerUtil.logDebug(TAG, "transport audio ex:" + ex.getMessage());
            }
        }
        // Clearing empties the entity's own path list, so a second call with the same
        // TransferEntity finds nothing to send.
        paths.clear();
    }

    /**
     * Same flow as the overload above, but posts to "/fileupload" under the "apptransfer_files"
     * album id and labels each SendBean with the caller's type, which AppTransferModel passes as
     * "apkFile".
     */
    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> entites, IConsumer<ProgressData> callback, String type) {
        if (entites == null || entites.size() == 0) {
            return;
        }
        TransferEntity entity = entites.get(0);
        List<String> paths = entity.getPaths();
        if (paths == null) {
            return;
        }
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(taskCommonInfo.getDeviceId());
        if (wifiConnectionData == null) {
            return;
        }
        String url = UrlUtil.getAddress(wifiConnectionData.getIp(), "/fileupload",
                false);
        TransferCore transferCore = new TransferCore();
        Gson gson = new Gson();
        for (String pathStr : paths) {
            try {
                // Reads the cancel field directly, where the first overload reads it through
                // isCancel().
                if (this.cancel) {
                    break;
                }
                ApkTransEntity apkEntity = gson.fromJson(pathStr, new TypeToken<ApkTransEntity>() {
                }.getType());
                SendBean sendBean = new SendBean();
                sendBean.setPath(apkEntity.getPath());
                sendBean.setFileName(apkEntity.getName());
                sendBean.setAlbumId("apptransfer_files" + "_" + "albumId");
                sendBean.setUrl(url);
                sendBean.setType(type);
                ProgressData data = new ProgressData();
                data.setSendBean(sendBean);
                transferCore.send(taskCommonInfo, data, (progress) -> {
                    if (callback != null) {
                        callback.accept(progress);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport photo ex:" + ex.getMessage());
            }
        }
        paths.clear();
    }

    /**
     * Looks up the app's icon bytes by key and decodes them at the requested size through
     * BitmapSamper; returns null when no icon is stored or when the query or decoding throws.
     */
    @Override
    public Bitmap thumbnail(String unqiueKey, int reqWidth, int reqHeight) {
        ApkQuery apkQuery = new ApkQuery();
        try {
            byte[] imageData = apkQuery.queryAppIcon(unqiueKey);
            if (imageData == null) {
                return null;
            }
            return BitmapSamper.decodeFromInputStream(new ByteArrayInputStream(imageData), reqWidth, reqHeight);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get apk icon ex:" + ex.getMessage());
        }
        return null;
    }

    /**
     * Counts the apps ApkQuery lists and takes as size the bytes under external storage's
     * "Android" folder plus each app's own size; for example, a 500-byte folder and apps of 100
     * and 200 bytes give count 2 and size 800. A null app list returns the result without count or
     * size set.
     */
    @Override
    public StatisticalResult statistical() {
        ApkQuery apkQuery = new ApkQuery();
        List<AppMetaData> appMetaDatas = apkQuery.list(AppMetaData.class);
        StatisticalResult result = new StatisticalResult();
        if (appMetaDatas != null) {
            result.setCount(appMetaDatas.size());
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/");
            long folderSize = FileUtil.getFolderSize(dir);
            result.setSize(folderSize);
            for (AppMetaData appMetaData : appMetaDatas) {
                result.setSize(result.getSize() + appMetaData.getSize());

            }
        }
        return result;
    }


}
