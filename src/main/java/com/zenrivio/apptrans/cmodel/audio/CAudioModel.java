/*
 * Lists audio rows page by page from an AudioOperaDb, deletes an audio file together with its
 * record, draws thumbnails from audio metadata and uploads audio files to a connected device.
 * transfer finds the device's Wi-Fi address, builds one SendBean per path and hands each to a
 * shared TransferCore, checking the inherited cancel flag before every file. statistical adds the
 * ringtone totals from CRingtoneModel to the audio totals.
 */
package com.zenrivio.apptrans.cmodel.audio;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrivio.apptrans.bean.AudioBean;
import com.zenrivio.apptrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.cmodel.common.TransferCore;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.cmodel.ringtone.CRingtoneModel;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.db.AudioOperaDb;
import com.zenrivio.apptrans.db.IOperaDb;
import com.zenrivio.apptrans.model.file.FileOperation;
import com.zenrivio.apptrans.model.file.UploadInfo;
import com.zenrivio.apptrans.model.media.audio.AudioThumbnaiMetadata;
import com.zenrivio.apptrans.model.media.audio.AudioThumbnail;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;

import java.util.Collection;
import java.util.List;

public class CAudioModel extends CMediaBaseModel<List<AudioBean>> {
    /**
     * Its two overrides return null; in this class the object is used only for
     * deleteFileAndDbRecord in delete.
     */
    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData requestData) {
            return null;
        }

        @Override
        public String setUniqueImportResponse(String s) {
            return null;
        }
    };
    private IOperaDb<AudioBean> audioBeanIOperaDb = new AudioOperaDb();
    private static final String TAG = CAudioModel.class.getName();

    /**
     * The query runs through RxJavaUtil.syncRun, and the consumer is called only with a non-null
     * list, so a null query result produces no callback at all.
     */
    @Override
    public void list(PageQueryRequestModel requestModel, IConsumer<List<AudioBean>> consumer) {
        new RxJavaUtil<List<AudioBean>>().syncRun(
                requestModel,
                request -> list(requestModel),
                audioBeans -> {
                    if (audioBeans != null) {
                        consumer.accept(audioBeans);
                    }
                }
        );

    }

    private List<AudioBean> list(PageQueryRequestModel requestModel) {
        AudioOperaDb audioOperaDb = new AudioOperaDb();
        return audioOperaDb.pageQurery(requestModel.getStart(), requestModel.getCount(), null);
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        fileOperation.deleteFileAndDbRecord(deleteRequestModel.getId(), audioBeanIOperaDb, deleteRequestModel.getUrl());
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgressUpdate) {
        if (transferEntities == null || transferEntities.size() == 0) {
            return;
        }
        TransferEntity entity = transferEntities.get(0);
        List<String> paths = entity.getPaths();
        if (paths == null) {
            return;
        }
        String deviceId = taskCommonInfo.getDeviceId();
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(deviceId);
        if (wifiConnectionData == null) {
            return;
        }
        String ip = wifiConnectionData.getIp();
        String postPath = "/audioupload";
        String urlString = UrlUtil.getAddress(ip, postPath, false);
        TransferCore transferCore = new TransferCore();
        for (String path : paths) {
            try {
                // Checked once per path, so cancelTransfer takes effect only when the loop reaches
                // the next path.
                if (isCancel()) {
                    break;
                }
                SendBean sendBean = new SendBean();
                sendBean.setDeviceId(deviceId);
                sendBean.setAlbumId("apptransfer_audio_albumId");
                sendBean.setPath(path);
                sendBean.setUrl(urlString);
                // TransferCore has no case for "audio", so these beans take its default builder,
                // which sends this fixed value under "albumId".
                sendBean.setType("audio");
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                transferCore.send(taskCommonInfo, progressData, progress -> {
                    if (onProgressUpdate != null) {
                        onProgressUpdate.accept(progress);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport audio ex:" + ex.getMessage());
            }
        }
        // Empties the caller's path list when the loop ends, including when it ended by cancel, so
        // unsent paths are dropped too.
        paths.clear();

    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer){

    }

    @Override
    public Bitmap thumbnail(String path,int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String mediaUrl = UrlUtil.getUri(path);
        if (!TextUtils.isEmpty(mediaUrl)) {
            if (mediaUrl.startsWith("/")) {
                mediaUrl = mediaUrl.substring(1);
            }
        }
        AudioThumbnail audioThumbnail = new AudioThumbnail(width,height);
        AudioThumbnaiMetadata thumbnaiMetadata = audioThumbnail.getAudioThumbnaiMetadata(mediaUrl);
        Bitmap bitmap = audioThumbnail.getAudioThumbnail(thumbnaiMetadata.getAudioId(), thumbnaiMetadata.getAlbumId());
        return bitmap;
    }

    @Override
    public StatisticalResult statistical() {
        IOperaDb<AudioBean> audioOperaDb = new AudioOperaDb();
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            long[] counts = audioOperaDb.getCount();
            statisticalResult.setCount(counts[0]);
            statisticalResult.setSize(counts[1]);
            CRingtoneModel cRingtoneModel = new CRingtoneModel();
            StatisticalResult ringtoneResult = cRingtoneModel.statistical();
            if(ringtoneResult != null){
                statisticalResult.setCount(statisticalResult.getCount() + ringtoneResult.getCount());
                statisticalResult.setSize(statisticalResult.getSize() + ringtoneResult.getSize());
            }
        } catch (SecurityException SEx) {
            LogMessagerUtil.logERROR(TAG, "get audio count security ex:" + SEx.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get audio count  ex:" + ex.getMessage());
        }

        return statisticalResult;
    }
}
