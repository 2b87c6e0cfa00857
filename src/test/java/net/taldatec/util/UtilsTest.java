/*
 * Checks Utils' null-tolerant helpers directly, then reads one row of typed SQL NULLs and values
 * over JDBC to check that each parse helper gives null for a NULL column and a value otherwise.
 */
package net.taldatec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.jupiter.api.Test;

class UtilsTest
{
	@Test
	void nullSafeHelpers()
	{
		assertEquals("b", Utils.coalesce(null, "b"));
		assertEquals(1, Utils.coalesce(1, 2));
		// The cast gives the bare null a type so the call resolves.
		assertTrue(Utils.equals((Integer) null, null));
		assertFalse(Utils.equals("a", null));
		assertFalse(Utils.equals(null, 1L));
		assertTrue(Utils.equals(2.0, 2.0));
		Date early = new Date(1000);
		Date late = new Date(2000);
		assertSame(late, Utils.max(late, early));
		assertSame(late, Utils.max(early, late));
		// A null argument is passed over, so max returns the other one, and null only when both
		// are null.
		assertSame(early, Utils.max(null, early));
		assertNull(Utils.max(null, null));
		// Whitespace alone counts as empty.
		assertTrue(Utils.isEmptyOrNull(" \t"));
		assertFalse(Utils.isEmptyOrNull(" a"));
		assertTrue(Utils.isEmptyOrNull((Integer) null));
		// The quotes, ampersand, angle brackets, CR and LF each become an entity.
		assertEquals("a&lt;b &amp; &quot;c&quot; &apos;d&apos;&#13;&#10;&gt;", Utils.quoteString("a<b & \"c\" 'd'\r\n>"));
		String plain = "plain";
		// Text with nothing to escape comes back as the same instance.
		assertSame(plain, Utils.quoteString(plain));
	}

	@Test
	void parseHelpersGiveNullForNullColumns() throws Exception
	{
		Connection c = DriverManager.getConnection("jdbc:sqlserver://localhost;databaseName=utils");
		ResultSet r = c.createStatement().executeQuery("SELECT CAST(NULL AS INT), 0, CAST(NULL AS BIGINT), CAST(NULL AS FLOAT),"
				+ " CAST(NULL AS DATETIME), CAST(NULL AS VARCHAR(5)), CAST(NULL AS REAL), CAST('2026-01-01 10:00:00' AS DATETIME)");
		r.next();
		assertNull(Utils.parseInteger(r, 1));
		// Column 2 holds a non-NULL 0, which must stay 0 rather than become null.
		assertEquals(0, Utils.parseInteger(r, 2));
		assertNull(Utils.parseLong(r, 3));
		assertNull(Utils.parseDouble(r, 4));
		assertNull(Utils.parseDate(r, 5));
		assertNull(Utils.parseString(r, 6));
		assertNull(Utils.parseFloat(r, 7));
		assertNotNull(Utils.parseDate(r, 8));
		c.close();
	}
}
