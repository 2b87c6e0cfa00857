package net.taldatec.transaction;

import java.io.Serializable;

/**
 * Base of every row class. A row class has a public no-arg constructor and a get/set pair for each
 * column of its CacheTable.
 */
public abstract class TRow implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return the key under which the row is cached
	 */
	public abstract String getKey();

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
