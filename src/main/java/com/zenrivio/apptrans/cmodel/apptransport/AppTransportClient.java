/*
 * Posts one file as a form upload through the shared HttpClient and relays progress to a callback.
 * Each progress event hands the callback the progressData passed to send. If postForm throws, the
 * state becomes failed unless it was already cancel, the content length is set to -1, and the
 * callback is called once more with that final state.
 */
package com.zenrivio.apptrans.cmodel.apptransport;

import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

/**
 * <p>
 * Responsible for transferring files
 *
 */
public class AppTransportClient {
    private static final String TAG=AppTransportClient.class.getName();
    public void send(HttpRequestData httpRequestData, ProgressData progressData, IConsumer<ProgressData> callback) {

        try{
            HttpClient.getInstance().postForm(httpRequestData,progressData,(fileProgressData)->{
                if(callback!=null){
                    callback.accept(progressData);
                }

            });
        }catch (Exception ex){
            LogMessagerUtil.logDebug(TAG,"transport file ex:"+ex.getMessage()+":"+ex.getStackTrace());
            // A cancelled send keeps its cancel state so it is not reported as failed.
            if(TaskEnum.cancel!=progressData.getTaskEnum()){
                progressData.setTaskEnum(TaskEnum.failed);
            }
            progressData.setContentLength(-1L);
            if(callback!=null){
                callback.accept(progressData);
            }
        }
    }
}
