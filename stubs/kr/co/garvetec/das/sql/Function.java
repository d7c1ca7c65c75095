/*
 * Stand-in for Function of the database access library the program was written against, which cannot be had.
 * Used as a key (with a null value) in the column maps given to DAS3 insert/update: the column columnName
 * is set to the SQL expression sentence, whose ? are bound from funcList in order.
 */
package kr.co.garvetec.das.sql;

import java.util.LinkedList;

public class Function {
	public String columnName;
	public String sentence;
	public LinkedList funcList;
}
