package net.taldatec.transaction;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Transaction that streams its result rows to a listener, from the database or from the cache.
 */
public abstract class AsyncTransaction implements Serializable
{
	private static final long serialVersionUID = 1L;
	private TSession session;

	public abstract void executeSQL(Connection connection, Cache cache, IAsyncResultListener l) throws TransactException;

	public abstract void executeCache(Cache cache, IAsyncResultListener l) throws TransactException;

	public TSession getSession()
	{
		return session;
	}

	public void setSession(TSession session)
	{
		this.session = session;
	}
}
