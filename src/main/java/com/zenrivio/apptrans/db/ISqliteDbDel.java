/*
 * Contract for deleting records matched by one condition string, reporting success.
 */
package com.zenrivio.apptrans.db;

public interface ISqliteDbDel {
    /**
     * 删除数据
     */
    boolean deleteMultipleConditions(final String id);
}
