/*
 * Declares a single operation that builds a Cache from a given one and may fail with a
 * TransactException.
 */
package net.taldatec.transaction;

public interface ICacheFilter
{
	Cache copy(Cache c) throws TransactException;

}
