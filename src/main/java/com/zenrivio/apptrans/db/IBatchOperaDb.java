/*
 * Contract for batch deletion keyed by an id, taking an IConsumer callback.
 */
package com.zenrivio.apptrans.db;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * 批量删除操作的库
 */
public interface IBatchOperaDb<T>{
    boolean batchDelete(final String id,final IConsumer<T> foreachMethod);
}
