/*
 * Replaces oldRow with row, first in the database, then in the cached rows only when the table is
 * cached, and returns row.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Writes row over oldRow in the database and, for a cached table, in the cache.
 */
public class TUpdate implements Serializable
{
	private static final long serialVersionUID = 1L;
	private TRow row;
	private TRow oldRow;

	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException
	{
		// row must be set first, since its class picks the table; an unknown class gives code 10.
		CacheTable ct = cache.getCacheTable(row.getClass().getName());
		ct.update(connection, row, oldRow);
		if (ct.isCached())
			ct.update(cache.getRows(ct.getRowClassName()), row, oldRow);
		return row;
	}

	public TRow getRow()
	{
		return row;
	}

	public void setRow(TRow row)
	{
		this.row = row;
	}

	public TRow getOldRow()
	{
		return oldRow;
	}

	public void setOldRow(TRow oldRow)
	{
		this.oldRow = oldRow;
	}
}
