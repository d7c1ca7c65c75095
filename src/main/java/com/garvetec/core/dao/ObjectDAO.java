/*
 * Base class whose select, execute, delete, insert and batchInsert methods all pass through to a
 * DAS3 instance and hand it the conn field. That field is null with the no-argument constructor
 * and the caller's connection with the two-argument one.
 */
package com.garvetec.core.dao;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

/**
 * Base of the DAOs: runs its statements on das, inside the transaction conn when one is given.
 */
public class ObjectDAO {

	protected DAS3 das = null;
	protected Connection conn = null;

	public ObjectDAO()
	{
		// Uses the configured db.name and leaves conn null.
		das = new DAS3(AppConfig.getInstance().getDBName());
	}

	/**
	 * Passing one das and conn to several DAOs runs all their statements on that connection; this
	 * class never commits or closes it.
	 */
	public ObjectDAO(DAS3 das, Connection conn)
	{
		this.das = das;
		this.conn = conn;
	}

	public DAS3 getDas()
	{
		return das;
	}

	@SuppressWarnings("rawtypes")
	public LinkedList select(String sql, LinkedList params) throws Exception
	{
		return das.select(conn, sql, params);
	}

	@SuppressWarnings("rawtypes")
	public int execute(String sql, LinkedList params) throws Exception
	{
		return das.execute(conn, sql, params);
	}

	@SuppressWarnings("rawtypes")
	public int delete(String table, String where, LinkedList params) throws Exception
	{
		return das.delete(conn, table, where, params);
	}

	@SuppressWarnings("rawtypes")
	public int insert(String table, LinkedHashMap cols) throws Exception
	{
		return das.insert(conn, table, cols);
	}

	@SuppressWarnings("rawtypes")
	public int[] batchInsert(String table, LinkedList rows) throws Exception
	{
		return das.batchInsert(conn, table, rows);
	}
}
