/*
 * It has one abstract method, so a lambda or method reference can implement it.
 */
package com.zenrivio.lambdainterfacelib;

/**
 * Maps one value to a result.
 */
public interface IFunction<T, R> {
    R apply(T t);
}
