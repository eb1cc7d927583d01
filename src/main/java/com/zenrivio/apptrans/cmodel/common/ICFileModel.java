/*
 * Contract for file-system models: listing by FileListRequestData, delete, transfer with progress
 * and cancel, thumbnails as streams, album listing and a plain file list for a path.
 */
package com.zenrivio.apptrans.cmodel.common;

import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public interface ICFileModel<T> {

    void list(FileListRequestData requestData, IConsumer<T> onProgress);

    void delete(DeleteRequestModel deleteRequestModel);

    void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgress);

    void cancelTransfer();

    InputStream thumbnail(String path);

    void albumList(IConsumer<Collection<BucketResponseData>> consumer);

    List<FileMetaData> getFileList(String path);

    /**
     * A model without statistics inherits a null result, so callers must check for null.
     */
    default StatisticalResult statistical() {
        return null;
    }
}
