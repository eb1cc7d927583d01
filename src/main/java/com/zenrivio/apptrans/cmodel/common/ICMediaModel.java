/*
 * Contract for the media models, including CAudioModel through CMediaBaseModel, covering paged
 * listing, delete, transfer with progress and cancel, album listing, and optional thumbnails and
 * statistics.
 */
package com.zenrivio.apptrans.cmodel.common;

import android.graphics.Bitmap;

import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.Collection;
import java.util.List;

public interface ICMediaModel<T> {

    void list(PageQueryRequestModel requestModel, IConsumer<T> consumer);

    void delete(DeleteRequestModel deleteRequestModel);

    void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgressUpdate);

    /**
     * Does nothing unless overridden; CAudioModel implements only the three-argument form.
     */
    default void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgressUpdate, String ipaddress) {
    }

    void cancelTransfer();

    default Bitmap thumbnail(String path, int width, int height) {
        return null;
    }

    /**
     * A null result here leaves the counts untouched in Statistical.count.
     */
    default StatisticalResult statistical() {
		return null;
	}

    void albumList(IConsumer<Collection<BucketResponseData>> consumer);

}
