/*
 * Contract for a file search that reports results through a consumer and can be stopped, with
 * transfer and delete of the results.
 */
package com.zenrivio.apptrans.cmodel.common;

import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.request.file.FileSearchData;

public interface ICFileSearchModel<T> {
    void search(FileSearchData fileSearchData, IConsumer<T> onProgress);
    void stopSearch();
    void transfer();
    void delete(DeleteRequestModel deleteRequestModel);

}
