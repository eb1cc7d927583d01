/*
 * Adds single-record insert and update, each reporting success as a boolean.
 */
package com.zenrivio.apptrans.db;

/**
 * 增强型的操作库
 */
public interface IExOperaDb<T> {
    boolean insert(final T t);
    boolean update(final T t);
}
