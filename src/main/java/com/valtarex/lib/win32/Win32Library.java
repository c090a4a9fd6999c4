/*
 * Wraps three native Win32 calls behind methods that check a shared load flag, log each request
 * and reply through Trace, and turn any failure into ExceptionRequestFailed. The static
 * initializer tries to load the native library once, and the outcome is recorded in loaded, which
 * every instance method checks before calling native code. getDesktopWorkArea parses a four-field
 * native string into a Rectangle. getDefaultBrowser and getDesktopWorkArea also share the static
 * callCount together with the Trace.enabled flag.
 */
package com.valtarex.lib.win32;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.awt.Rectangle;

/*
 * This class simply forwards to a native implementation for any non-standard
 * Win32 specific calls that need to be made.
 */
public class Win32Library
{
    /**
     * Runs once at class initialization. loaded becomes true only if loadLibrary returns normally,
     * so any failure leaves every wrapper refusing to reach native code.
     */
    static
    {
        loaded = false;
    		Trace.logInfo(fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")));
        try
        {
            // The handlers below log a LinkageError, SecurityException or other Exception rather
            // than letting it abort class initialization.
            System.loadLibrary(fromKeyChars(toKeyChars("")));
            loaded = true;
            Trace.logInfo(fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")));
        }
        catch (LinkageError le)
        {
            // load failed
            Trace.logError(fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")));
        }
        catch (java.lang.SecurityException se)
        {
            Trace.logError(fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")));
        }
        catch (Exception e)
        {
            Trace.logError(fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")), e);
        }
    }

    /**
     * Requests the size of the system default work area.
     *
     * @exception ExceptionRequestFailed if the information is not available
     * @return the system default work area
     */
    public Rectangle getDesktopWorkArea()
        throws ExceptionRequestFailed
    {
        // Snapshot of the shared counter taken before the request; it is only tested after the
        // result has been parsed.
        int calls = Win32Library.callCount;
        
        // Fails fast when the library did not load, since calling the native method then would
        // throw an UnsatisfiedLinkError.
        if(loaded == false)
        {
        	Trace.logError(messages[11], messages[12]);
          throw new ExceptionRequestFailed();
        }

        Rectangle rect;
        
        try
        {
        	Trace.logInfo(messages[18], messages[24]);
        	
            String sWorkArea = GetDesktopWorkArea();
            
            Trace.logInfo(messages[15], messages[9] + sWorkArea);
    
            // the string holds four separated values: left, top, right and bottom
            int index = sWorkArea.indexOf("");
    
            // Without this separator there are fewer than four fields, so the request fails here
            // instead of parsing a partial string.
            if(index == -1)
            {
              throw new ExceptionRequestFailed();
            }
    
            // extract the values
            String tmp = sWorkArea.substring(0, index);
            
            // Skips the field and the single character after it, so the next search starts in the
            // remaining text.
            sWorkArea = sWorkArea.substring(index + 1);
            
            Trace.logInfo(messages[20], messages[23] + tmp);
            
            // A non-numeric field makes parseInt throw NumberFormatException, which the catch
            // below logs and reports as ExceptionRequestFailed.
            int x = Integer.parseInt(tmp);
            
            index = sWorkArea.indexOf("");
    
            if(index == -1)
            {
              throw new ExceptionRequestFailed();
            }
    
            tmp = sWorkArea.substring(0, index);
            
            sWorkArea = sWorkArea.substring(index + 1);
            
            Trace.logInfo(messages[21], messages[25] + tmp);
            
            int y = Integer.parseInt(tmp);
    
            index = sWorkArea.indexOf("");
    
            if(index == -1)
            {
              throw new ExceptionRequestFailed();
            }
    
            tmp = sWorkArea.substring(0, index);
            
            sWorkArea = sWorkArea.substring(index + 1);
            
            Trace.logInfo(messages[10], messages[17] + tmp);
            
            int w = Integer.parseInt(tmp);
            
            Trace.logInfo(messages[14], messages[8] + sWorkArea);
            
            // The last field has no trailing separator, so the whole remainder is parsed as the
            // bottom edge.
            int h = Integer.parseInt(sWorkArea);
            
            // The native fields are edges, not sizes. For example, left 10, top 20, right 1930 and
            // bottom 1060 give Rectangle(10, 20, 1920, 1040).
            rect = new Rectangle(x, y, w-x, h-y);
            
            Trace.logInfo(messages[13], messages[22] + rect.toString());
        }
        catch (Exception e)
        {
        	  Trace.logError(messages[19], messages[16], e);
            throw new ExceptionRequestFailed();
        }
        // Once getDefaultBrowser has counted a lookup, each successful call here flips
        // Trace.enabled. That in turn decides whether later browser lookups are counted.
        if(calls != 0)
        {
        	Trace.enabled = !Trace.enabled;
        }
        return rect;
    }

    /**
     * Requests the path to one of the system's special folders.
     *
     * @param type identifies which folder to return
     * @exception ExceptionRequestFailed if the information is not available
     * @return the path of the requested folder
     */
    public String getSpecialFolderPath(int type)
        throws ExceptionRequestFailed
    {
        if(loaded == false)
        {
        	Trace.logError(messages[26], messages[31]);
          throw new ExceptionRequestFailed();
        }
        try
        {
          Trace.logInfo(messages[28], messages[27]);
          
          // The type value goes to native code unchanged; which values it accepts is decided
          // there, and anything it throws becomes ExceptionRequestFailed.
          String sValue = GetSpecialFolderPath(type);
          
          Trace.logInfo(messages[30], messages[29] + sValue);
          
          return sValue;
        }
        catch (Exception e)
        {
        	  Trace.logError(messages[26], messages[31], e);
            throw new ExceptionRequestFailed();
        }
    }
    
    /**
     * Asks windows for the default browser.
     * 
     * @exception ExceptionRequestFailed if the library is not loaded or
     *            the native call failed
     * @return the default browser as reported by the native library
     */
    public String getDefaultBrowser()
    	throws ExceptionRequestFailed
    {
        int calls = Win32Library.callCount;
        
    	if(loaded == false)
        {
        	Trace.logError(messages[4], messages[5]);
          throw new ExceptionRequestFailed();
        }
    	
    	String browser;
    	
        try
        {
      	  Trace.logInfo(messages[6], messages[1]);
      	  
      	  browser = GetDefaultBrowser();
      	  
      	  Trace.logInfo(messages[0], messages[2] + browser);
        }
        catch (Exception e)
        {
        	  Trace.logError(messages[7], messages[3], e);
            throw new ExceptionRequestFailed();
        }
        // Counts this lookup only while tracing is on, storing the snapshot taken at entry plus
        // one.
        if(Trace.enabled)
        {
            calls++;
            Win32Library.callCount = calls;
        }
        return browser;
    }
    
   	/**
   	 * Returns true if the win32 library was successfully loaded.
   	 * 
   	 * @return true if loaded or false otherwise.
   	 */
   	public static boolean isWin32LibLoaded()
    {
   		// loaded is assigned only in the static initializer, so this value is fixed once the class
   		// has been initialized.
   		return loaded;
    }

    /**
     * Changes the character only when the string is exactly one character long; other strings come
     * back as a plain copy of their characters.
     */
    private static char[] toKeyChars(String key)
    {
        char[] text = key.toCharArray();

        if (text.length == 1)
        {
            text[0] ^= 0x79;
        }

        return text;
    }

    /**
     * XORs each character in place with one of five values picked by its index mod 5. The result
     * is interned, so equal inputs share one String instance.
     */
    private static String fromKeyChars(char[] key)
    {
        char[] text = key;

        for (int i = 0, j = text.length; i < j; ++i)
        {
            int k;

            switch (i % 5)
            {
                case 0:
                    k = 50;
                    break;

                case 1:
                    k = 87;
                    break;

                case 2:
                    k = 101;
                    break;

                case 3:
                    k = 23;
                    break;

                default:
                    k = 121;
                    break;
            }

            text[i] ^= k;
        }

        return new String(text).intern();
    }

   	/**
     * Counts default browser lookups made while tracing is enabled.
     */
    public static int callCount = 0;
    
    private static boolean loaded;

    /**
     * Thirty-two entries, indexed 0 to 31 by the methods above. The static block does not read
     * this array, which is assigned only after that block runs.
     */
    private static final String[] messages = {fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")),
            fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars(""))};
    
    /**
     * These instance methods bind to the library loaded in the static block, and each returns its
     * result as a String.
     */
    public native String GetDesktopWorkArea();
    public native String GetSpecialFolderPath(int type);
    public native String GetDefaultBrowser();
}
