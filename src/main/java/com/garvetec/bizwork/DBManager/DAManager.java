/*
 * Wraps a DAS3 data-access object for one named database and keeps the connection used by every
 * call in the conn field. Callers start with begin_tran, which stores the connection, then run
 * select, execute, insert, update or delete calls (single or batch) on it, and finish with commit
 * or rollback. Each write method that fails rolls back the whole current transaction, logs the
 * error, and returns -1, or null for batch methods. select only logs and returns null. begin_tran
 * and commit rethrow failures as RuntimeException.
 */
package com.garvetec.bizwork.DBManager;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * DAManager객체에서 DataAccess객체에 접근하여 처리하는 업무
 */
public class DAManager implements DataAccessManager {
    /**
     * Created once in the constructor and used by every method.
     */
    private DAS3 das = null;
    /**
     * Null until begin_tran assigns it. All data calls, commit and rollback pass this same field,
     * so they share one transaction. Calling begin_tran again replaces it.
     */
    private Connection conn = null;
    private Logger logger = Logger.getLogger(this.getClass());


    /**
     * 생성자
     *
     * @param dbName 사용할 DB 이름
     */
    public DAManager(String dbName) {
        super();
        // Only the DAS3 object is built here; conn stays null until begin_tran.
        das = new DAS3(dbName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.garvetec.bizwork.DBManager.DataAccessManager#select(java.lang.String,
     * java.util.LinkedList)
     */
    public Object select(String sql, LinkedList<String> dataList) {
        // On failure this logs and returns null without rolling back, so callers see null rather
        // than an exception.
        Object result = null;
        try {
            result = das.select(conn, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#execute(java.lang.
     * String, java.util.LinkedList)
     */
    public int execute(String sql, LinkedList<String> dataList) {
        // -1 means the call threw. The rollback below undoes all earlier work on conn in this
        // transaction, not just this statement.
        int result = -1;
        try {
            result = das.execute(conn, sql, dataList);
        } catch (Exception e) {
            rollback();
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#update(java.lang.
     * String, java.util.LinkedHashMap, java.lang.String,
     * java.util.LinkedList)
     */
    public int update(String tableName,
            LinkedHashMap<Object, Object> updateColumnMap, String where,
            LinkedList<String> dataList) {
        // Same failure handling as execute: roll back the whole transaction, log, return -1.
        int result = -1;
        try {
            result = das.update(conn, tableName, updateColumnMap, where,
                    dataList);
        } catch (Exception e) {
            rollback();
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#
     * batch_update(java.lang.String, java.util.LinkedList,
     * java.lang.String, java.util.LinkedList)
     */
    public int[] batch_update(String tableName,
            LinkedList<LinkedHashMap<Object, Object>> updateColumnMap,
            String where, LinkedList<LinkedList<Object>> dataList) {
        // Returns null instead of per-row counts when the batch throws, after rolling back the
        // transaction.
        int[] result = null;
        try {
            result = das.batchUpdate(conn, tableName, updateColumnMap, where,
                    dataList);
        } catch (Exception e) {
            rollback();
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#delete(java.lang.
     * String, java.lang.String, java.util.LinkedList)
     */
    public int delete(String tableNmae, String where,
            LinkedList<String> dataList) {
        // -1 on failure, after the transaction on conn is rolled back.
        int result = -1;
        try {
            result = das.delete(conn, tableNmae, where, dataList);
        } catch (Exception e) {
            rollback();
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#batch_delete(java.
     * lang.String, java.lang.String, java.util.LinkedList)
     */
    public int[] batch_delete(String tableName, String where,
            LinkedList<LinkedList<String>> dataList) {
        // null on failure; the rollback covers every row of the batch and any earlier work on
        // conn.
        int[] result = null;
        try {
            result = das.batchDelete(conn, tableName, where, dataList);
        } catch (Exception e) {
            rollback();
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#insert(java.lang.
     * String, java.util.LinkedHashMap)
     */
    public int insert(String tableName, LinkedHashMap<Object, Object> insertMap) {
        // -1 on failure, after rolling back the current transaction.
        int result = -1;
        try {
            result = das.insert(conn, tableName, insertMap);
        } catch (Exception e) {
            rollback();
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#batch_insert(java.lang.
     * String, java.util.LinkedList)
     */
    public int[] batch_insert(String tableName,
            LinkedList<LinkedHashMap<Object, Object>> insertMap) {
        // null on failure, after rolling back the current transaction.
        int[] result = null;
        try {
            result = das.batchInsert(conn, tableName, insertMap);
        } catch (Exception e) {
            rollback();
            logger.error(e);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#begin_tran()
     */
    public void begin_tran() {
        try {
            // The connection returned here becomes the one that all later data calls and commit
            // use.
            conn = das.beginTrans();
        } catch (Exception e) {
            logger.error(e);
            // Rethrown unchecked so a caller cannot go on to data calls with conn still null.
            throw new RuntimeException(e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#rollback()
     */
    public void rollback() {
        // das.rollback declares no checked exception, so nothing is caught here. The write methods
        // call this from their own catch blocks.
        das.rollback(conn);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garvetec.bizwork.DBManager.DataAccessManager#commit()
     */
    public void commit() {
        try {
            das.commit(conn);
        } catch (Exception e) {
            logger.error(e);
            // A failed commit is logged and rethrown. No rollback is attempted here, so the caller
            // decides what to do next.
            throw new RuntimeException(e);
        }

    }

}
