package com.zenrivio.apptrans.cmodel.photo;

import com.zenrivio.apptrans.bean.OriginPhotoBean;
import com.zenrivio.apptrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.cmodel.common.TransferPaths;
import com.zenrivio.apptrans.db.OriginPhotoOperaDb;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.Collection;
import java.util.List;

/**
 * Photos: sent to the receiving device's photo album (/photoupload), and counted from the media
 * store.
 */
public class CPhotoModel extends CMediaBaseModel<List<OriginPhotoBean>> {
    private static final String TAG = CPhotoModel.class.getName();

    @Override
    public void list(PageQueryRequestModel requestModel, IConsumer<List<OriginPhotoBean>> consumer) {
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgressUpdate) {
        new TransferPaths().send(taskCommonInfo, transferEntities, "/photoupload", "image",
                path -> "apptransfer_photo_albumId", this::isCancel, onProgressUpdate);
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {
    }

    @Override
    public StatisticalResult statistical() {
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            long[] counts = new OriginPhotoOperaDb().getCount();
            statisticalResult.setCount(counts[0]);
            statisticalResult.setSize(counts[1]);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get photo count ex:" + ex.getMessage());
        }
        return statisticalResult;
    }
}
