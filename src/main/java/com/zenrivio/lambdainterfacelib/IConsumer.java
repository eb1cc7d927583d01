/*
 * A lambda can implement it, and CustomObserver and upload progress use it as their callback type.
 */
package com.zenrivio.lambdainterfacelib;

/**
 * Takes one value and returns nothing.
 */
public interface IConsumer<T> {
    void accept(T t);
}
