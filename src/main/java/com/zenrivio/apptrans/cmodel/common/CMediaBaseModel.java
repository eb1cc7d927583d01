/*
 * Holds a volatile cancel flag that cancelTransfer sets and transfer loops read through isCancel.
 */
package com.zenrivio.apptrans.cmodel.common;

public abstract class CMediaBaseModel<T> implements ICMediaModel<T> {

    protected volatile boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public void cancelTransfer() {
        cancel = true;
    }
}
