/*
 * Streams rows of one row class to an IAsyncResultListener, reading either from the database or
 * from the in-memory cache. executeSQL runs the cache table's populate query, binds the session's
 * client number when the table has a client-id column, builds one row instance per result, and
 * stops early once the listener returns true. executeCache walks the cached rows in map order and
 * passes a clone of each through makeVR and matchesFilter before delivering it. Both of those are
 * pass-through hooks here that subclasses can override.
 */
package net.taldatec.transaction;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class TView extends AsyncTransaction
{
	private static final long serialVersionUID = 1L;
	protected String rowClassName;
	
	public TView(String rowClassName)
	{
		this.rowClassName = rowClassName;
	}

	public String getRowClassName()
	{
		return rowClassName;
	}	
	
	public void executeSQL(java.sql.Connection connection, Cache cache, IAsyncResultListener l) throws TransactException
	{
		java.sql.PreparedStatement ps = null;
		java.sql.ResultSet r = null;
		try
		{
			CacheTable cacheTable = cache.getCacheTable(rowClassName);
			// newInstance below needs the row class to have an accessible no-argument constructor;
			// otherwise it throws InstantiationException or IllegalAccessException.
			Class<?> cls = Class.forName(getRowClassName());
			ps = connection.prepareStatement(cacheTable.getPopulateSQL());
			if (cacheTable.getClientIdColumn()!=null)
			{
				Integer clientId=getSession().getClientNo();
				// The client number is bound to parameter 1, so the populate SQL must have its
				// client placeholder first.
				ps.setInt(1, clientId);
			}
			r = ps.executeQuery();
			// This is only a hint: the driver may fetch up to 2000 rows per round trip.
			r.setFetchSize(2000);
			while (r.next())
			{
				TRow row = (TRow) cls.newInstance();
				// The row's fields are filled from the result columns, starting at column 1.
				cacheTable.getResult(row, r, 1);
				// A true result from the listener ends the read early; the finally block still
				// closes the result set and statement.
				if (l.processResult(row)) break;
			}
		} catch (java.sql.SQLException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (SecurityException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (IllegalArgumentException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (NoSuchMethodException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (IllegalAccessException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (java.lang.reflect.InvocationTargetException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (java.io.IOException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (ClassNotFoundException ex)
		{
			throw new TransactException("read failed", ex);
		} catch (InstantiationException ex)
		{
			throw new TransactException(ex);
		} finally
		{
			// Close errors are swallowed so they cannot replace an exception already being thrown.
			if (r != null)
				try
				{
					r.close();
				} catch (java.sql.SQLException ex)
				{
				}
			if (ps != null)
				try
				{
					ps.close();
				} catch (java.sql.SQLException ex)
				{
				}
		}
	}
	
	public void executeCache(Cache cache, IAsyncResultListener l) throws TransactException
	{
		LinkedHashMap<String, TRow> rows = cache.getRows(getRowClassName());
		Iterator<String> i = rows.keySet().iterator();
		while (i.hasNext())
		{
			TRow row = rows.get(i.next());
			try
			{
				// Works on a clone, so makeVR and the listener do not change the row object held
				// in the cache.
				TRow vr = makeVR(cache, (TRow) row.clone());
				if (matchesFilter(vr))
				{
					if (l.processResult(vr)) break;
				}
			} catch (java.io.IOException ioex)
			{
				// A failure on one row is printed and that row is skipped; the walk goes on.
				ioex.printStackTrace();
			} catch (CloneNotSupportedException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * By default the row is returned unchanged.
	 */
	public TRow makeVR(Cache cache, TRow row)
	{
		return row;
	}

	public boolean matchesFilter(TRow vr)
	{
		// By default every row matches.
		return true;
	}

}
