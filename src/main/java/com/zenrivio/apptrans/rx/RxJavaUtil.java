/*
 * Wraps one call in an Observable that subscribes on Rx's io scheduler. The first form also
 * observes on the main thread so the consumer can touch views. Errors from either form end in
 * BaseOberver.onError, which logs them.
 */
package com.zenrivio.apptrans.rx;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs work off the main thread. The class type argument only names the result the caller
 * expects; the methods take their own types.
 */
public class RxJavaUtil<T> {

    /**
     * function(input) runs on an io thread, then consumer gets its result, null included, on the
     * main thread. When function throws, the error is logged and consumer is not called.
     */
    public <I, O> void syncRun(I input, IFunction<I, O> function, IConsumer<O> consumer) {
        // Rx carries no null, so the result travels in a one-element list.
        Observable.<List<O>>create(emitter -> {
            // Collections.singletonList accepts a null element, so a null result still travels to
            // the consumer.
            emitter.onNext(Collections.singletonList(function.apply(input)));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseOberver<List<O>>() {
                    @Override
                    public void onNext(List<O> result) {
                        // Runs on the main thread because of observeOn; get(0) is the single
                        // element built above.
                        consumer.accept(result.get(0));
                    }
                });
    }

    /**
     * task(input) runs on an io thread; an error is logged.
     */
    public <I> void syncRun(I input, IConsumer<I> task) {
        // Boolean only fills the type parameter: nothing is emitted, only completion.
        Observable.<Boolean>create(emitter -> {
            // If task throws, Rx routes the exception to BaseOberver.onError, which logs it;
            // success triggers no callback.
            task.accept(input);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .subscribe(new BaseOberver<>());
    }
}
