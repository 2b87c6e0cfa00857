package net.taldatec.transaction;

import java.io.IOException;

public interface IAsyncResultListener
{
	/**
	 * Takes one row of a streamed result; returning true stops the iteration.
	 */
	public boolean processResult(TRow row) throws IOException;
}
