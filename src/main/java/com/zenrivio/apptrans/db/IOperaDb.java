/*
 * Common read, page, count and delete contract implemented by the calendar, call log and file
 * stores.
 */
package com.zenrivio.apptrans.db;

import java.util.List;

public interface IOperaDb<T> {

    /**
     * 查询所有数据
     */
    List<T> queryAll();

    /**
     * 分页查询接口
     */
    List<T> pageQurery(final String offset, final String limit, final String condition);


    /**
     * 数据库服务备用查询接口
     */
    default List<T> pageQurery(final String offset, final String limit, final String condition,
                               final long timeStamp){return null;}


    /**
     * 具体条件查询
     */
    T qurery(final String id,final String moreConditions);


    /**
     * The default count pair is zero rows and zero size; FileOperaDb overrides it with real
     * figures.
     */
    default long[] getCount(){
        long[] count={0,0};
        return count;
    }
    /**
     * 删除数据
     */
    boolean delete(final String id);



    /**
     * 清空所有
     */
    boolean erase();
}
