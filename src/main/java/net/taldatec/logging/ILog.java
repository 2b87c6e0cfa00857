package net.taldatec.logging;

/**
 * Takes log messages, throwables or both.
 */
public interface ILog
{
	public void log(String msg);

	public void log(Throwable t);

	public void log(String msg, Throwable t);
}
