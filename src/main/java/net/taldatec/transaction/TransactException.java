package net.taldatec.transaction;

/**
 * Failure of a transaction. The code tells the cause apart: 10 unknown table or column or a second
 * identity or client-id column, 11 row not found, 12 populate without a client id, 14 a null key or
 * row, an unknown column or a filter value of the wrong type, 17 clone failed; 0 when none is given.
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
