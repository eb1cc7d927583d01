package com.zenrivio.apptrans.cmodel.photo;

import com.zenrivio.apptrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.cmodel.common.TransferPaths;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Photos sent with their album: each lands at the receiving device in an album named after the
 * folder it is in here (/photoupload with parentNode).
 */
public class CAlbumModel extends CMediaBaseModel<Collection<BucketResponseData>> {

    @Override
    public void list(PageQueryRequestModel requestModel, IConsumer<Collection<BucketResponseData>> consumer) {
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgressUpdate) {
        new TransferPaths().send(taskCommonInfo, transferEntities, "/photoupload", "album",
                path -> new File(path).getParentFile().getName(), this::isCancel, onProgressUpdate);
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {
    }
}
