/*
 * Takes a trust provider, handles TSE signing for a connection and cache, and clears signing
 * requests.
 */
package net.taldatec.transaction;

import java.sql.Connection;

public interface ITrustConsumer {
	public void setTrustProvider(ITrustProvider trustProvider);

	public boolean handleTrustTseSigning(Connection connection, Cache cache) throws Exception;

	public void clearTrustTseSigningRequests();

}
