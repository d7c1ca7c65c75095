/*
 * Checks the string helpers the commands use for null handling, SQL IN lists, literal splitting
 * and date order.
 */
package com.garvetec.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void voidNullGivesTheLiteralEmptyStringTheCommandsCompareByReference()
	{
		assertSame("", CommonUtil.voidNull(null));
		// assertSame checks identity: even a new empty String comes back as the literal "", so
		// code comparing with == "" still matches.
		assertSame("", CommonUtil.voidNull(new String("")));
		assertEquals("a", CommonUtil.voidNull("a"));
	}

	@Test
	public void listsForSqlInClauses()
	{
		// Each value is wrapped in single quotes with embedded quotes doubled. The integer form
		// trims " 2".
		assertEquals("'NR','o''k'", CommonUtil.getCommaList(new String[] {"NR", "o'k"}));
		assertEquals("1,2,3", CommonUtil.getCommaListInt(new String[] {"1", " 2", "3"}));
	}

	@Test
	public void splitTakesTheDelimiterLiterally()
	{
		// "^" is taken literally, not as a pattern, and the trailing empty field is kept.
		assertArrayEquals(new String[] {"a", "b", ""}, CommonUtil.split("a^b^", "^"));
		// Duplicates are dropped, keeping the order in which values first appear.
		assertArrayEquals(new String[] {"1", "2"}, CommonUtil.overLapValue("1,2,1", ","));
	}

	@Test
	public void compareDateOrdersDays() throws Exception
	{
		assertEquals(true, CommonUtil.compareDate("2026-01-31", "2026-02-01") < 0);
		assertEquals(0, CommonUtil.compareDate("2026-02-01", "2026-02-01"));
	}
}
