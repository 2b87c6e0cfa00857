package net.taldatec.transaction;

/**
 * Failure of a transaction. The code tells the cause apart: 10 metadata, 11 not found, 12 missing
 * client id, 14 bad update or filter value, 17 clone failed; 0 when none is given.
 */
public class TransactException extends Exception
{
	private static final long serialVersionUID = 1L;
	private int code;

	public TransactException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public TransactException(int code, Throwable cause)
	{
		super(cause);
		this.code = code;
	}

	public TransactException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TransactException(Throwable cause)
	{
		super(cause);
	}

	public TransactException(Throwable cause, String message)
	{
		super(message, cause);
	}

	public int getCode()
	{
		return code;
	}
}
