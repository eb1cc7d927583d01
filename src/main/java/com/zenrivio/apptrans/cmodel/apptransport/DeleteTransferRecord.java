/*
 * Removes a transfer group's database records and, when asked, the files behind its history rows.
 * delete checks the group id and catches errors, internalDelete chooses between a records-only
 * delete and a file delete run through DeleteAsync, and unsentPathsByIndex collects the file paths
 * for the latter. The completion callback receives the group id on success and an empty string
 * when the id is empty or an exception escapes.
 */
package com.zenrivio.apptrans.cmodel.apptransport;

import android.content.Context;
import android.text.TextUtils;

import com.zenrivio.apptrans.sqlite.DeviceDb;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.apptrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Used to delete transfer records
 *
 */
public class DeleteTransferRecord {
    private static final  String TAG= DeleteRequestModel.class.getName();
    /**
     * Context handed to DeleteAsync for the file deletion.
     */
    private Context mCtx;
    public DeleteTransferRecord(Context ctx){
        mCtx=ctx;
    }

    public void deleteDevice(String deviceId){
        // No column name is given, so the match rule is left to SqliteClientManager;
        // String.valueOf turns a null id into the text "null".
        SqliteClientManager.getInstance().delete(new DeviceDb(),null,String.valueOf(deviceId));
    }

    private void deleteTransferHistory(String groupId){
        SqliteClientManager.getInstance().delete(new TransferHistoryTb(),"groupId",groupId);
    }

    private void deleteSession(String groupId){
        SqliteClientManager.getInstance().delete(new TransferSessionTb(),"groupId",groupId);
    }

    /**
     * Queries the group's history rows with the bounds "0" and "100000" and maps each row's
     * position to its path, leaving out rows whose send value is 1. Rows with send values 1, 0 and
     * 2 give {1: second path, 2: third path}; keys keep the row positions, so they can have gaps.
     * Errors are logged and the map built so far is returned.
     */
    private Map<Integer,String> unsentPathsByIndex(String groupId){
        Map<Integer,String> selectedItems=new HashMap<>();
        try{
            List<TransferHistoryBean> transferHistoryBeans=SqliteClientManager.getInstance().query(new TransferHistoryTb(),"0","100000","groupId",groupId);
            if(transferHistoryBeans!=null){
                int i=0;
                for(TransferHistoryBean transferHistoryBean:transferHistoryBeans){
                    if(transferHistoryBean.getSend()!=1){
                        selectedItems.put(i,transferHistoryBean.getPath());
                    }
                    i++;
                }
                // The bean list is cleared once its paths are copied into the map.
                transferHistoryBeans.clear();
            }
        }catch (Exception ex){
            LogMessagerUtil.logERROR(TAG,"prepare selectedItems ex:"+ex.getMessage());
        }
        return selectedItems;
    }


    /**
     * ask chooses whether files are deleted too; an empty or null groupId reports "" without
     * touching the database.
     */
    public void delete(Boolean ask,String groupId, IConsumer<String> deleteComplete) {
        if(TextUtils.isEmpty(groupId)){
            if(deleteComplete!=null){
                deleteComplete.accept("");
            }
            return;
        }
         try{
             internalDelete(ask,groupId,deleteComplete);
         }catch (Exception ex){
             LogMessagerUtil.logERROR(TAG,"delete file transfer history  ex:"+ex.getMessage());
             if(deleteComplete!=null){
                 deleteComplete.accept("");
             }
         }
    }

    /**
     * Delete the data in the database, and then delete the transferred files in the phone
     */
    private void internalDelete(Boolean ask,String groupId, IConsumer<String> deleteComplete) {

        // Without ask, only the history and session rows are removed and no files are touched. A
        // null ask throws on unboxing, which delete catches and reports as "".
        if(!ask){
            deleteTransferHistory(groupId);
            deleteSession(groupId);
            if(deleteComplete!=null){
                deleteComplete.accept(groupId);
            }
            return;
        }
        Map<Integer,String> selectedItems=unsentPathsByIndex(groupId);
        if(selectedItems.size()==0){
            deleteTransferHistory(groupId);
            if(deleteComplete!=null){
                deleteComplete.accept(groupId);
            }
        }
        // DeleteAsync gets the selected paths with its own confirmation turned off; each
        // delete(arg) removes the file stored under key arg, and complete removes the group's
        // history rows and reports the group id. In this branch the session rows are left in
        // place.
        DeleteAsync deleteAsync=new DeleteAsync(mCtx,selectedItems){
            @Override
            public void deleteConfirm() {
            }
            @Override
            public void delete(int arg) {
                FileUtil.delete(selectedItems.get(arg));
            }
            @Override
            public void complete() {
                deleteTransferHistory(groupId);
                if(deleteComplete!=null){
                    deleteComplete.accept(groupId);
                }
            }
        };
        deleteAsync.setAsk(false);
        deleteAsync.ensureDelete();
    }


}
