/*
 * Builds the device list for the transfer records screen from three SQLite tables: devices,
 * transfer sessions per device, and transfer history rows per session group.
 * listDevices(requestModel) joins devices to their sessions in a map keyed by device id, then
 * filesSizeAndcount fills each session's byte total and file count from its history rows and drops
 * devices whose sessions all lack history. The public overload runs that work through
 * RxJavaUtil.syncRun and passes the map, or null, to the callback.
 */
package com.zenrivio.apptrans.cmodel.apptransport;

import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.sqlite.DeviceDb;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.sqlite.model.TransferSessionBean;
import com.zenrivio.apptrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.DeviceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Get transfer data from the database
 *
 */
public class TransferRecordModel {
    public void listDevices(PageQueryRequestModel requestModel,   IConsumer<Map<String,TransferDeviceData>> callback){
        // callback is used without a null check, so it must not be null; the map and null both
        // reach it unchanged.
        RxJavaUtil<Map<String,TransferDeviceData>> rxjavaUtil=new RxJavaUtil<>();
        rxjavaUtil.syncRun(requestModel, (ignore)->{
            return listDevices(requestModel);
        },(deviceDatas)->{
            if(deviceDatas !=null){
                callback.accept(deviceDatas);
            }else{
                callback.accept(null);
            }
        });
    }

    /**
     * Calculate the size of the files and the number of files in every device's transmission,
     * and drop devices without any transfer history
     */
    private void filesSizeAndcount(Map<String,TransferDeviceData> deviceDatas) {
        if(deviceDatas==null) return;

        // Removals are gathered first and applied after the loop, since removing from the map
        // while iterating its keySet would throw ConcurrentModificationException.
        List<String> needRemoveKeys=new ArrayList<>();

        for(String deviceId : deviceDatas.keySet()){
            boolean hasHistory=false;
            TransferDeviceData transferDeviceData=deviceDatas.get(deviceId);
            for(TransferSessionData transferSessionData : transferDeviceData.getTransferSessionDatas()){
                // History rows are matched by the session's group id; a session with none keeps
                // its size and count unset and does not count toward keeping the device.
                List<TransferHistoryBean> transferHistoryBeans=SqliteClientManager.getInstance().query(new TransferHistoryTb(),null,null,"groupId",String.valueOf(transferSessionData.getGroupId()));
                if(transferHistoryBeans==null || transferHistoryBeans.size()==0){
                    continue;
                }
                hasHistory=true;
                // Sizes add up as a long, so rows of 10, 20 and 30 bytes give size 60 and count 3.
                long size=0L;
                for(TransferHistoryBean transferHistoryBean : transferHistoryBeans){
                    size = size + transferHistoryBean.getSize();
                }
                transferSessionData.setSize(size);
                transferSessionData.setCount(transferHistoryBeans.size());
                transferHistoryBeans.clear();
            }
            if(!hasHistory){
                needRemoveKeys.add(deviceId);
            }
        }

        for(String deviceId : needRemoveKeys){
            deviceDatas.remove(deviceId);
        }

    }

    private Map<String,TransferDeviceData> listDevices(PageQueryRequestModel requestModel){
        // Returns null, not an empty map, when the device table has no rows.
        List<DeviceData> deviceDatas= SqliteClientManager.getInstance().query(new DeviceDb(),null,null,null,null);
        if(deviceDatas==null || deviceDatas.size()==0){
            return null;
        }

        Map<String,TransferDeviceData> dataMap=new HashMap<>();

        for(DeviceData deviceData : deviceDatas){
            List<TransferSessionBean> transferSessionBeans= SqliteClientManager.getInstance().query(new TransferSessionTb(),null,null,"deviceId",deviceData.getDeviceId());
            // Devices with no session rows get no map entry.
            if(transferSessionBeans==null || transferSessionBeans.size()==0){
                continue;
            }
            for(TransferSessionBean transferSessionBean: transferSessionBeans){
                // The first session of a device creates its entry, so the device name comes from
                // that session's name; Long.valueOf throws NumberFormatException if modifytime is
                // not numeric text.
                if(!dataMap.containsKey(deviceData.getDeviceId())){
                    TransferDeviceData transferDeviceData=new TransferDeviceData();
                    transferDeviceData.setDeviceName(transferSessionBean.getName());
                    transferDeviceData.setModifyTime(Long.valueOf(deviceData.getModifytime()));
                    transferDeviceData.setDeviceId(deviceData.getDeviceId());
                    transferDeviceData.setPlatForm(deviceData.getPlatform());
                    transferDeviceData.setTransferHistorys(new ArrayList<>());
                    transferDeviceData.setTransferSessionDatas(new ArrayList<>());
                    dataMap.put(deviceData.getDeviceId(),transferDeviceData);
                }
                TransferDeviceData transferDeviceData=dataMap.get(deviceData.getDeviceId());
                TransferSessionData transferSessionData=new TransferSessionData();
                transferSessionData.setDeviceId(deviceData.getDeviceId());
                transferSessionData.setTime(transferSessionBean.getTime());
                transferSessionData.setGroupId(transferSessionBean.getGroupId());
                transferSessionData.setPlatForm(deviceData.getPlatform());
                transferSessionData.setName(transferSessionBean.getName());

                // Each session becomes one TransferSessionData appended to its device's list.
                transferDeviceData.getTransferSessionDatas().add(transferSessionData);
            }
        }

        // This may remove devices, so the returned map can be empty even when device rows exist.
        filesSizeAndcount(dataMap);
        return dataMap;
    }
}
