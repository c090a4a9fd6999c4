package com.valtarex.lib.exceptions;

/**
 * ExceptionRequestFailed
 *
 *	- thrown when a request cannot be executed successfully
 */
public class ExceptionRequestFailed extends Exception 
{
	
	/**
	 * <p>Create a new ExceptionRequestFailed with a custom message</p>
	 * 
	 * @param szReason - a custom message for this exception
	 */
	public ExceptionRequestFailed(String szReason)
	{
		super(szReason);
	}
	
	/**
	 * <p>Create a new ExceptionRequestFailed with an empty message</p>
	 */
	public ExceptionRequestFailed()
	{
		// Passes an empty string rather than null, so getMessage() returns "" for this
		// constructor.
		super("");
	}
	
	/**
	 * <p>Create a new ExceptionRequestFailed with a custom message and wrap the common exception</p>
	 * 
	 * @param szReason - a custom message for this exception
	 * @param tException - the exception to be wrapped
	 */
	public ExceptionRequestFailed(String szReason, Throwable tException)
	{
		super(szReason, tException);
	}

	/**
	 * <p>Create a new ExceptionRequestFailed with just the wrapped exception's message (if there is one)</p>
	 * 
	 * @param tException - the exception to be wrapped
	 */
	public ExceptionRequestFailed(Throwable tException)
	{
		// The cause must be non-null, or the getMessage() call throws NullPointerException. The
		// message is null when the cause carries none.
		super(tException.getMessage(), tException);
	}
}
