/*
 * Fixed description of one index: the table it belongs to, its name and whether it is unique, set
 * only by the constructor.
 */
package net.taldatec.transaction;

import java.io.Serializable;

/**
 * An index of a CacheTable.
 */
public class CacheTableIndex implements Serializable
{
	private static final long serialVersionUID = 1L;
	private CacheTable table;
	private String indexName;
	private boolean unique;

	public CacheTableIndex(CacheTable table, String indexName, boolean unique)
	{
		this.table = table;
		this.indexName = indexName;
		this.unique = unique;
	}

	public CacheTable getTable()
	{
		return table;
	}

	public String getIndexName()
	{
		return indexName;
	}

	public boolean isUnique()
	{
		return unique;
	}
}
