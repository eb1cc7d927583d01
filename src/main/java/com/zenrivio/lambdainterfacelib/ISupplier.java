/*
 * It has one abstract method, so a lambda can supply the value lazily.
 */
package com.zenrivio.lambdainterfacelib;

/**
 * Supplies a value on demand.
 */
public interface ISupplier<T> {
    T get();
}
