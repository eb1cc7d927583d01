/*
 * Contract for deleting several media items in one request, reporting the outcome through a
 * consumer.
 */
package com.zenrivio.apptrans.cmodel.common;

import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;

public interface IMediaBatchModel<T> {
    void deleteBatch(DeleteRequestModel deleteRequestModel, IConsumer<T> consumer);
}
