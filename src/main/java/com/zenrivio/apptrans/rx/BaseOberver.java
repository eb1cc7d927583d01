/*
 * An RxJava Observer that ignores subscription, items and completion and only logs errors.
 * Subscribers built on it override just what they need, and their errors still reach a handler.
 */
package com.zenrivio.apptrans.rx;

import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that does nothing but log errors; subclasses override what they need.
 */
public class BaseOberver<T> implements Observer<T> {
    private static final String TAG = BaseOberver.class.getName();

    /**
     * The Disposable is dropped, so subscribers built on this class cannot cancel the stream.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogMessagerUtil.logERROR(TAG, "observer ex:" + e);
    }

    @Override
    public void onComplete() {
    }
}
