/*
 * Gives the upload-only media kinds one shared shape. A subclass passes four things to the
 * constructor: its upload route, its request type, its rule for a file's album id and an optional
 * counting source. transfer hands these, with the base class's cancel check, to TransferPaths. The
 * listing, delete and album calls do nothing. statistical asks the supplier for a database object
 * on every call and reads count and size from it.
 */
package com.zenrivio.apptrans.cmodel.common;

import com.zenrivio.apptrans.db.IOperaDb;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.Collection;
import java.util.List;

/**
 * A media kind that is sent to the receiving device's postPath through TransferPaths and counted
 * from the table operaDb gives (none: not counted); listing, delete and albums are not served here.
 */
public abstract class CUploadMediaModel<T> extends CMediaBaseModel<T> {
    private final String postPath;
    private final String type;
    private final IFunction<String, String> albumIdOf;
    /**
     * Asked for a database object on each statistical call; when it is null, statistical returns
     * null rather than a result with zero totals.
     */
    private final ISupplier<IOperaDb<?>> operaDb;

    protected CUploadMediaModel(String postPath, String type, IFunction<String, String> albumIdOf, ISupplier<IOperaDb<?>> operaDb) {
        this.postPath = postPath;
        this.type = type;
        this.albumIdOf = albumIdOf;
        this.operaDb = operaDb;
    }

    @Override
    public void list(PageQueryRequestModel requestModel, IConsumer<T> consumer) {
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> onProgressUpdate) {
        // this::isCancel is passed as a supplier rather than as a value, so TransferPaths sees a
        // cancel that happens while earlier files are still being sent.
        new TransferPaths().send(taskCommonInfo, transferEntities, postPath, type, albumIdOf, this::isCancel, onProgressUpdate);
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {
    }

    @Override
    public StatisticalResult statistical() {
        if (operaDb == null) {
            return null;
        }
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            // The first element is read as the count and the second as the total size in bytes. If
            // an exception is thrown, it is only logged, and any field not yet set keeps the zero
            // it started with.
            long[] counts = operaDb.get().getCount();
            statisticalResult.setCount(counts[0]);
            statisticalResult.setSize(counts[1]);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(getClass().getName(), "get " + type + " count ex:" + ex.getMessage());
        }
        return statisticalResult;
    }
}
