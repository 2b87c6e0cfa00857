/*
 * Holds a named foreign key as a fixed link from the table that has it to the parent table it
 * refers to; all three values are set only by the constructor.
 */
package net.taldatec.transaction;

import java.io.Serializable;

/**
 * A foreign key from a CacheTable to its parent table.
 */
public class CacheForeignKey implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String foreignKeyName;
	private CacheTable table;
	private CacheTable parentTable;

	public CacheForeignKey(String foreignKeyName, CacheTable table, CacheTable parentTable)
	{
		this.foreignKeyName = foreignKeyName;
		this.table = table;
		this.parentTable = parentTable;
	}

	public String getForeignKeyName()
	{
		return foreignKeyName;
	}

	public CacheTable getTable()
	{
		return table;
	}

	public CacheTable getParentTable()
	{
		return parentTable;
	}
}
