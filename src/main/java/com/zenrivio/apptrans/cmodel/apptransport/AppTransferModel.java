/*
 * Routes an incoming transfer request to the model that handles its type and posts every progress
 * update to TransferProgressCacheManager. One instance of each media, file, app and contact model
 * is created with the AppTransferModel and reused for every call, so any state those models keep,
 * such as CApkModel's cancel state, carries over between transfers.
 */
package com.zenrivio.apptrans.cmodel.apptransport;

import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.cmodel.apk.CApkModel;
import com.zenrivio.apptrans.cmodel.audio.CAudioModel;
import com.zenrivio.apptrans.cmodel.common.ICFileModel;
import com.zenrivio.apptrans.cmodel.common.ICMediaModel;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.cmodel.contact.CContactModel;
import com.zenrivio.apptrans.cmodel.file.CFileModel;
import com.zenrivio.apptrans.cmodel.photo.CAlbumModel;
import com.zenrivio.apptrans.cmodel.photo.CPhotoModel;
import com.zenrivio.apptrans.cmodel.video.CVideoModel;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.List;

/**
 *
 * For receiving messages from the device for transfer
 * according to the type to find the corresponding model layer classes
 *
 */
public class AppTransferModel {
    private String TAG=AppTransferModel.class.getName();

    /**
     * Each model is built once per AppTransferModel; the switch in transfer picks among them.
     */
    private ICMediaModel cphotoModel=new CPhotoModel();
    private ICMediaModel caudioModel=new CAudioModel();
    private ICMediaModel cvideoModel=new CVideoModel();
    private ICMediaModel calbumModel=new CAlbumModel();
    private ICFileModel cFileModel=new CFileModel();
    private ICMediaModel cApkModel=new CApkModel();
    private ICMediaModel cContactModel=new CContactModel();


    public boolean transfer(TaskCommonInfo taskCommonInfo,String type, List<TransferEntity> entites){
        ICMediaModel transferModel=null;
        // type must not be null, since a switch on a null String throws NullPointerException.
        // Unmatched types leave transferModel null and fall through to the "other" and "apkFile"
        // checks below.
        switch (type){
            case "image":
                transferModel=cphotoModel;
                break;
            case "audio":
                transferModel=caudioModel;
                break;
            case "video":
                transferModel=cvideoModel;
                break;
            case "album":
                transferModel=calbumModel;
                break;
            case "contact":
                transferModel=cContactModel;
                break;
            case "apk":
                transferModel=cApkModel;
                break;
            default:
                break;
        }
        if(transferModel!=null){
            // The cast assumes the models report ProgressData; each update is posted to the shared
            // progress cache.
            transferModel.transfer(taskCommonInfo,entites,(progress)->{
                TransferProgressCacheManager.getInstance().post((ProgressData) progress);
            });
            return true;
        }
        // "other" goes to the file model through its ICFileModel transfer.
        if(type.equals("other")){
            cFileModel.transfer(taskCommonInfo,entites,(progress)->{
                TransferProgressCacheManager.getInstance().post((ProgressData) progress);
            });
            return true;
        }
        // "apkFile" uses CApkModel's four-argument transfer, which posts to the generic file
        // upload endpoint with "apkFile" as the send type.
        if(type.equals("apkFile")){
            cApkModel.transfer(taskCommonInfo,entites,(progress)->{
                TransferProgressCacheManager.getInstance().post((ProgressData) progress);
            },"apkFile");
        }
        // Every path returns true, including a type that no branch handles.
        return true;
    }
}
