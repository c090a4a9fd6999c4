package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNotSupported;

/**
 * A Thread that performs some task on a regular basis.
 *
 */
public abstract class ThreadContinuous extends Thread
{
	protected boolean 			m_bStop				= false;		//	Gives the Thread class control in when to stop	
	protected long 				m_lSleepTime	 	= 0;			//	Sleep time between performing tasks	
	protected boolean			m_bInterrupted		= false;			
	protected boolean			m_bBusy				= false;					
	protected boolean			m_bHasRun			= false;					
	static int continuityFlag = 0;
	static int haltFlag = 0;
	
	/**
	 * Namespace Name
	 */
	private static final String 
	NAMESPACE_NAME = "ThreadContinuous";
	
	/**
	 * Construct thread with specified name. Name of the thread can be useful in debugging.
	 * 
	 * @param lSleepTime is the sleep interval between performtask calls. If sleeptime is 0, then the thread 
	 *  is awakened as soon as it is notified.
	 */	
	public ThreadContinuous( String szName, long lSleepTime )
	{
		super( szName );
		m_lSleepTime = lSleepTime;
	}

	public ThreadContinuous( ThreadGroup tgGroup, String szName, long lSleepTime )
	{
		super( tgGroup, szName );
		m_lSleepTime = lSleepTime;
	}
	
	public ThreadContinuous( long lSleepTime )
	{
		super();
		m_lSleepTime = lSleepTime;
	}
	
	/**
	 * This is where the threads primary task gets implemented.
	 */
	public void run()
	{
		m_bHasRun = true;
		// Returning before the try means neither startUp() nor cleanup() runs for a thread stopped
		// before it ran.
		if ( m_bStop )
			return;
		try
		{
			//	Give subclasses a chance to initialize
			startUp();
			while( m_bStop == false )
			{
				try
				{
					// Perform iteration of task in an independent synchronized statement.
					synchronized( this )
					{
						// The flag changes under the monitor, but performTask runs outside it, so
						// interrupt() and the setters never block on the task.
						m_bBusy = true;
					}
					performTask();
					synchronized( this )
					{
						m_bBusy = false;
						if ( m_bStop )
							return;
						// If the thread was interrupted while performing task then don't wait 
						// just perform next iteration.
						if ( m_bInterrupted )
						{
							m_bInterrupted = false;
							// Skipping the wait means an interrupt() that arrives during
							// performTask causes an immediate next run.
							continue;
						}
						
						// If we are here then we have finished a complete iteration of the 
						//  task, so go off to sleep.
						if ( m_lSleepTime == 0L )
							this.wait( 1 );
						else
							this.wait( m_lSleepTime );
						// An interrupt() that woke the wait is consumed here, so it produces one
						// run, not two.
						m_bInterrupted = false;
					}
				}
				catch ( InterruptedException ex )
				{
					// Unless a stop was requested, an interrupted wait just starts the next
					// iteration.
					if ( m_bStop )
						return;
				}
			}
		}
		catch ( RuntimeException ex )
		{
			Trace.logInfo( NAMESPACE_NAME, "Runtime Exception occured in PerformTask" );
			Trace.logInfo( NAMESPACE_NAME, ex.getMessage() );
			throw ex;						
		}
		catch ( Error ex )
		{
			Trace.logInfo( NAMESPACE_NAME, "Error occured in PerformTask" );
			Trace.logInfo( NAMESPACE_NAME, ex.getMessage() );
			throw ex;						
		}
		finally
		{
			// cleanup runs on every exit once the try is entered, including rethrown exceptions.
			cleanup();
		}
	}
	
	/**
	 * Method called when the thread has just started.
	 * This method is intended to be overridden by extending classes.
	 *
	 */
	protected void startUp() {}

	/**
	 * This chuck of code gets run repeatedly. There is no guarantee
	 * how often this method will be called.
	 */
	protected abstract void performTask();	

	/**
	 * This method cleans up all resources used by the thread
	 */
	protected void cleanup()
	{}
	
	/**
	 * Tell the thread to stop. This method may return immediately.
	 */
	public final void stopThread()
	{
		//	If the thread has not been started, do the run so that it can stop itself during run.
		//	Note: This prevents a race condition if user tries to stop the thread without
		//	starting it.
		if ( getState() == State.NEW ) {
			m_bStop = true;
			// Starting the thread lets run() see m_bStop and exit at once, so a later join()
			// returns.
			start();
		} else {
			//	If the thread has already been started, then simply flag stop and interrupt it so
			//	that the task loop can catch the break (or run() sees the flag when it begins).
			m_bStop = true;
			// This calls the overridden interrupt(), which flags the loop and notifies the waiting
			// monitor.
			this.interrupt();
		}
	}

	/**
	 * Tell the thread to stop and wait until it does. Wait indefinitely
	 */
	public final void stopThreadAndWait()
	{		
		Trace.logInfo( NAMESPACE_NAME, "Stopping Thread...");
		stopThread();
		Trace.logInfo( NAMESPACE_NAME, "Interrupt Thread...");
		// This covers the path where stopThread started the thread instead of interrupting it.
		interrupt();
		try
		{
			Trace.logInfo( NAMESPACE_NAME, "Join Thread Wait Infinate");
			// There is no timeout, so this blocks until the current performTask returns. An
			// interrupt of the caller ends the wait and is restored on the calling thread.
			join();
		}
		catch ( InterruptedException ex )
		{
			Trace.logInfo( NAMESPACE_NAME, "Join Interrupted");
			Thread.currentThread().interrupt();
		}
	}
	/**
	 * Tell the thread to stop and wait 'lWaitTime' amount of millisec for it to
	 * do so. If that time elapses, then return.
	 * @param lWaitTime - This specifies the amount of time in milliseconds to wait for a thread to terminate. 
	 *                    Must not be zero.
	 * @throws ExceptionInvalidArgument - Invalid argument were specified.
	 */
	public final void stopThreadAndWait( long lWaitTime ) throws ExceptionInvalidArgument
	{
		// join(0) would wait forever, so zero is rejected. A negative value reaches join, which
		// throws IllegalArgumentException.
		if ( lWaitTime == 0L )
		{
			Trace.logError( NAMESPACE_NAME, "Invalid Wait Time=0"); 
			throw new ExceptionInvalidArgument( "Invalid wait time specified" );
		}
		Trace.logInfo( NAMESPACE_NAME, "Stopping Thread..."); 
		stopThread();
		Trace.logInfo( NAMESPACE_NAME, "Interrupt Thread..."); 
		interrupt();
		try
		{
			Trace.logInfo( NAMESPACE_NAME, "Join Thread Wait " + Long.toString( lWaitTime ) + " mSec..."); 
			join( lWaitTime );
			Trace.logInfo( NAMESPACE_NAME, "Stopped"); 
		}
		catch ( InterruptedException ex )
		{
			Trace.logInfo( NAMESPACE_NAME, "Join Interrupted"); 
			Trace.logInfo( NAMESPACE_NAME, ex.getMessage() );
			Thread.currentThread().interrupt();
		}
	}
	
	/**
	 * Interrupt the thread's sleep so that the task runs again.
	 */
	public final void interrupt()
	{
		synchronized( this )
		{
			m_bInterrupted = true;
			// If the loop is not waiting, the flag alone makes it skip its next wait.
			notify();
		}
	}
	
	/**
	 * Is the thread interrupted. Note, that if this returns true then it is likely
	 * that at some time the task will execute again.
	 * Checks if the thread has been interrupted.
	 */
	public final boolean isInterrupted()
	{
		synchronized( this )
		{
			return m_bInterrupted;
		}
	}

	/**
	 * Async method that indicaters that the thread is current working
	 * @return - True if the thread is currently running the PerformTask() method.
	 */
	public final boolean isBusy()
	{
		synchronized( this )
		{
			return m_bBusy;
		}
	}
	
	/**
	 * Destroy not supported for objects of type ThreadContinuous.
	 */
	public final void destroy()
	{
		(new ExceptionNotSupported()).printStackTrace();
	}
		
	/**
	 * Set the sleep interval for this thread.
	 * @param lSleepTime - Set the sleep interval for this thread.
	 */
	public void setSleepTime( long lSleepTime )
	{
		synchronized( this )
		{
			// The new interval applies to the next wait, not one already in progress.
			m_lSleepTime = lSleepTime;
		}
	}
	
	/**
	 * Get the sleep interval for this thread.
	 * @return The sleep interval for this thread.
	 */
	public long getSleepTime()
	{
		synchronized( this )
		{
			return m_lSleepTime;
		}
	}
}
