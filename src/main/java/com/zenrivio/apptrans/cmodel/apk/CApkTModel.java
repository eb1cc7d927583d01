/*
 * Runs two ApkQuery lookups off the main thread and returns their results through callbacks: one
 * lists app records as a caller-chosen subclass of AppMetaData, the other lists AppHistoryBean
 * rows for a phone model. Both follow the same pattern as CApkModel.list: the query runs on the IO
 * scheduler, results arrive on the Android main thread, and any failure reaches the callback as
 * null. Null callbacks are ignored.
 */
package com.zenrivio.apptrans.cmodel.apk;

import com.zenrivio.apptrans.model.apk.ApkQuery;
import com.zenrivio.apptrans.rx.BaseOberver;
import com.zenrivio.apptrans.sqlite.model.AppHistoryBean;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.AppMetaData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CApkTModel<T> {
    /**
     * The clazz argument is passed to ApkQuery so the rows come back as that type.
     */
    public <T extends AppMetaData> void list( Class<T> clazz,IConsumer<List<T>> callback){
        BaseOberver observer=new BaseOberver<List<T>>() {
            @Override
            public void onNext(List<T> metaValue) {
                if(callback!=null){
                    callback.accept(metaValue);
                }
            }

            @Override
            public void onError(Throwable thr) {
                if(callback!=null){
                    callback.accept(null);
                }
            }
        };

        // Exceptions are rethrown with an "rx ex:" prefix so RxJava turns them into onError, which
        // becomes a null result for the caller.
        Observable.create((ObservableEmitter<List<T>> emitter)->{
                    try {
                        emitter.onNext(new ApkQuery().list(clazz));
                    }catch (Exception ex){
                        throw new Exception("rx ex:"+ex.getMessage() );
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Lists the AppHistoryBean records ApkQuery returns for the given phone model string, with the
     * same threading and null-on-error behaviour as the overload above.
     */
    public void list(String phoneModel,IConsumer<List<AppHistoryBean>> callback){
        BaseOberver observer=new BaseOberver<List<AppHistoryBean>>() {
            @Override
            public void onNext(List<AppHistoryBean> metaValue) {
                if(callback!=null){
                    callback.accept(metaValue);
                }
            }

            @Override
            public void onError(Throwable thr) {
                if(callback!=null){
                    callback.accept(null);
                }
            }
        };

        Observable.create((ObservableEmitter<List<AppHistoryBean>> emitter)->{
                    try {
                        emitter.onNext(new ApkQuery().list(phoneModel));
                    }catch (Exception ex){
                        throw new Exception("rx ex:"+ex.getMessage() );
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
