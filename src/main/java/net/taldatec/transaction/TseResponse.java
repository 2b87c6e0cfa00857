package net.taldatec.transaction;

import java.io.Serializable;

/**
 * Answer of the TSE signing device to ITrustProvider.tseTransact.
 */
public class TseResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
}
