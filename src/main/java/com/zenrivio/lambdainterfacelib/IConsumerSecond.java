/*
 * It has one abstract method, so a lambda with this shape can implement it.
 */
package com.zenrivio.lambdainterfacelib;

/**
 * Takes two values and returns nothing.
 */
public interface IConsumerSecond<T, U> {
    void accept(T t, U u);
}
