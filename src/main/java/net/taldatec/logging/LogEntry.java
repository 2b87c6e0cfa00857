package net.taldatec.logging;

/**
 * One queued log entry: a message, a throwable or both.
 */
public class LogEntry
{
	private final String message;
	private final Throwable throwable;

	public LogEntry(String message, Throwable throwable)
	{
		this.message = message;
		this.throwable = throwable;
	}

	public String getMessage()
	{
		return message;
	}

	public Throwable getThrowable()
	{
		return throwable;
	}
}
