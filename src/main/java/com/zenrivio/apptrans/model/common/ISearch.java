package com.zenrivio.apptrans.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * T and R are the search input and result types; M and N are the detail-search input and result
 * types.
 */
public interface ISearch<T,R,M,N> {

    /**
     * Results go to the consumer instead of being returned.
     */
    void search(T parameter,IConsumer<R> consumer);

    void searchDetail(M parameter,IConsumer<N> consumer);
}
