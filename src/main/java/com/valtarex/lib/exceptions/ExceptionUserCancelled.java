package com.valtarex.lib.exceptions;

/**
 *	<p>Thrown when an operation is successfully cancelled by the user or by the application state
 */
public class ExceptionUserCancelled extends Exception 
{
	
	/**
	 * <p>Create a new ExceptionUserCancelled with a custom message</p>
	 * 
	 * @param szReason - a custom message for this exception
	 */
	public ExceptionUserCancelled(String szReason)
	{
		super(szReason);
	}
	
	/**
	 * <p>Create a new ExceptionUserCancelled with an empty message</p>
	 */
	public ExceptionUserCancelled()
	{
		// Passes an empty string rather than null, so getMessage() returns "" here.
		super("");
	}
	
	/**
	 * <p>Create a new ExceptionUserCancelled with a custom message and wrap the common exception</p>
	 * 
	 * @param szReason - a custom message for this exception
	 * @param tException - the exception to be wrapped
	 */
	public ExceptionUserCancelled(String szReason, Throwable tException)
	{
		super(szReason, tException);
	}

	/**
	 * <p>Create a new ExceptionUserCancelled with just the wrapped exception's message (if there is one)</p>
	 * 
	 * @param tException - the exception to be wrapped
	 */
	public ExceptionUserCancelled(Throwable tException)
	{
		// tException must not be null, since its getMessage() is called first; the resulting
		// message is null when the cause has none.
		super(tException.getMessage(), tException);
	}
}
