/*
 * Wraps a consumer so that owners only see notify(T). This overload is separate from
 * Object.notify(), which takes no argument.
 */
package com.zenrivio.commonsharelib;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Handed to an owner (connection manager, websocket client, beat manager), which calls notify on
 * every change; the change is passed on to the consumer given here.
 */
public class CustomObserver<T> {
    private IConsumer<T> consumer;

    public CustomObserver(IConsumer<T> consumer) {
        this.consumer = consumer;
    }

    public void notify(T data) {
        consumer.accept(data);
    }
}
