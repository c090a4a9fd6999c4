package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.InputStream;

/**
 * This class continuously drains the output streams of a process and logs
 * what it reads, so that the process doesn't block.
 */
class ProcessOutputPump extends ThreadContinuous
{
	InputStream stdoutStream;
	InputStream stderrStream;
	private boolean loggingEnabled = true;
	private static final String[] messages = {
			fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars("")),
			fromKeyChars(toKeyChars(""))};
  /**
   * Creates a new thread that can clear the buffers of a process.
   *
   * @param process the process to monitor
   * @param setLoggingEnabledTo not used; the output is always logged
   * @throws ExceptionConstructorFailed if the output buffers cannot be monitored
   */
  public ProcessOutputPump(Process process, boolean setLoggingEnabledTo)
    throws ExceptionConstructorFailed
  {
    super(5L);

    try
    {
      stdoutStream = process.getInputStream();
      stderrStream = process.getErrorStream();
    }
    catch (Exception e)
    {
      throw new ExceptionConstructorFailed();
    }
  }

  /**
   * Reads any available process output and logs it so that the process
   * doesn't block.
   */
  @Override
  public void performTask()
  {
    try
    {
      if(stdoutStream.available() != 0)
      {
          byte[] buffer = new byte[stdoutStream.available()];
          stdoutStream.read(buffer);
      
        if(loggingEnabled)
		{
        	String sOut = new String(buffer);
		
			Trace.logInfo(messages[3],
			messages[0]+sOut);
		
		}
      }
    }
    catch(Exception e)
    {
    }

    try
    {
      if(stderrStream.available() != 0)
      {
    	  byte[] buffer = new byte[stderrStream.available()];
          stderrStream.read(buffer);

	  	if(loggingEnabled)
	  	{
	  		String sErr = new String(buffer);

		Trace.logInfo(messages[1],
		messages[2]+sErr);
	  	}
      }
    }
    catch(Exception e)
    {
    }
  }
  
  /**
   * Logs a message that the thread has been stopped. 
   */
  @Override
  protected void cleanup()
  {
	  Trace.logInfo(messages[5], messages[4]);
  }

  private static char[] toKeyChars(String key)
  {
    char[] text = key.toCharArray();

    if (text.length == 1)
    {
      text[0] ^= 4;
    }

    return text;
  }

  private static String fromKeyChars(char[] key)
  {
    char[] text = key;

    for (int i = 0, j = text.length; i < j; ++i)
    {
      int k;

      switch (i % 5)
      {
        case 0:
          k = 127;
          break;

        case 1:
          k = 37;
          break;

        case 2:
          k = 99;
          break;

        case 3:
          k = 40;
          break;

        default:
          k = 4;
          break;
      }

      text[i] ^= k;
    }

    return new String(text).intern();
  }
}
