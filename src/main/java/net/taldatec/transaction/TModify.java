/*
 * Updates an existing row field by field instead of replacing it whole. It reads the current row
 * through the cache table for the key's class, builds a new row by applying setList and unSetList
 * to it, stores both the old and the new row, and then hands off to the inherited update.
 */
package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.HashSet;

public class TModify extends TUpdate
{
	private static final long serialVersionUID = 1L;
	private String scope;
	private TRow key;
	/**
	 * Passed with unSetList to CacheTable.modify, which builds the new row from the old one.
	 */
	private HashMap<String, Object> setList;
	private HashSet<String> unSetList;
	
	/**
	 * Both rows are set before super.executeSQL is called. A null key, or a key that finds no
	 * stored row, fails with code 14 before anything is written.
	 */
	@Override
	public Serializable executeSQL(Connection connection, Cache cache) throws TransactException
	{
		if (key == null) throw new TransactException(14, "cannot update null key");
		// The table is looked up by the key's runtime class name, so the key must be an instance
		// of the row class itself.
		CacheTable ct = cache.getCacheTable(key.getClass().getName());
		
		TRow oldBean = ct.read(connection, key, key);
		if (oldBean == null) throw new TransactException(14, "cannot update null row");
		setOldRow(oldBean);
		TRow bean = ct.modify(oldBean, setList, unSetList);
		setRow(bean);
		return super.executeSQL(connection,cache);
	}

	public String getScope() 
	{
		return scope;
	}

	public void setScope(String scope)
	{
		this.scope = scope;
	}

	public TRow getKey() 
	{
		return key;
	}

	public void setKey(TRow key)
	{
		this.key = key;
	}

	public HashMap<String, Object> getSetList()
	{
		return setList;
	}

	public void setSetList(HashMap<String, Object> setList)
	{
		this.setList = setList;
	}

	public HashSet<String> getUnSetList()
	{
		return unSetList;
	}

	public void setUnSetList(HashSet<String> unSetList)
	{
		this.unSetList = unSetList;
	}
}
