/*
 * show receives the presenter's result; showAllGroupByUser does nothing by default, so only
 * screens that override it react.
 */
package com.zenrivio.apptrans.view.viewinterface;

import com.zenrivio.apptrans.cmodel.apptransport.TransferDeviceData;

import java.util.Map;

/**
 * A transfer record screen. Screens that list records per device also take them grouped by
 * device.
 */
public interface ITransferView<T> {
    void show(T data);

    default void showAllGroupByUser(Map<String, TransferDeviceData> transferDeviceDataMap) {
    }
}
