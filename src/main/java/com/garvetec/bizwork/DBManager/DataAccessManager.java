/*
 * Defines the data-access contract: raw SQL select/execute, table-based insert, update and delete
 * with batch variants, and transaction control. Batch variants take one list entry per row and
 * return one int per row.
 */
package com.garvetec.bizwork.DBManager;

import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * DAManager 객체가 구현할 내용을 정의해놓은 인터페이스
 * 
 */
public interface DataAccessManager {
    
    public Object select(String sql, LinkedList<String> dataList);
    public int execute(String sql, LinkedList<String> dataList);
    public int update(String tableName, LinkedHashMap<Object, Object> updateColumnMap, 
            String where, LinkedList<String> dataList);
    public int[] batch_update(String tableName, 
            LinkedList<LinkedHashMap<Object, Object>> updateColumnMap,
            String where, LinkedList<LinkedList<Object>> dataList);

    public int delete(String tableNmae,String where, LinkedList<String> dataList);
    public int[] batch_delete(String tableName, String where, 
            LinkedList<LinkedList<String>> dataList);

    public int insert(String tableName, LinkedHashMap<Object, Object> insertMap);
    public int[] batch_insert(String tableName, 
            LinkedList<LinkedHashMap<Object, Object>> insertMap);
    
    /**
     * Implementations keep the connection opened here, and the calls above and commit or rollback
     * below use it.
     */
    public void begin_tran();
    public void rollback();
    public void commit();

}
