package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The CacheTables and their cached rows, both keyed by row class name.
 */
public class Cache implements Serializable
{
	private static final long serialVersionUID = 1L;
	private LinkedHashMap<String, CacheTable> cacheTables = new LinkedHashMap<String, CacheTable>();
	private HashMap<String, LinkedHashMap<String, TRow>> rows = new HashMap<String, LinkedHashMap<String, TRow>>();

	public CacheTable addCacheTable(String rowClassName, String tableName, boolean cached)
	{
		CacheTable cacheTable = new CacheTable(this, rowClassName, tableName, cached);
		cacheTables.put(rowClassName, cacheTable);
		return cacheTable;
	}

	public CacheTable getCacheTable(String rowClassName) throws TransactException
	{
		CacheTable cacheTable = cacheTables.get(rowClassName);
		if (cacheTable == null)
			throw new TransactException(10, "Metadata: no table for row class " + rowClassName);
		return cacheTable;
	}

	/**
	 * @return the cached rows of the row class, keyed by TRow.getKey; the same map on every call
	 */
	public LinkedHashMap<String, TRow> getRows(String rowClassName)
	{
		LinkedHashMap<String, TRow> tableRows = rows.get(rowClassName);
		if (tableRows == null)
		{
			tableRows = new LinkedHashMap<String, TRow>();
			rows.put(rowClassName, tableRows);
		}
		return tableRows;
	}

	/**
	 * Loads the rows of every cached table for the client into the cache.
	 */
	public void populate(Connection connection, Integer clientId) throws TransactException
	{
		for (CacheTable cacheTable : cacheTables.values())
			cacheTable.populate(getRows(cacheTable.getRowClassName()), connection, clientId);
	}
}
