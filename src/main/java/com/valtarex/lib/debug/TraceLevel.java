/*
 * Four independent on/off switches for trace output (info, fine, error, stack trace), all off by
 * default; any caller may set them, but the getters are package-private, so only this package
 * reads them.
 */
package com.valtarex.lib.debug;

public class TraceLevel 
{
    boolean info  = false;
    boolean fine  = false;
    boolean error = false;
    boolean stackTrace = false;
    
    
    public void enableInfo( boolean state )
    {
        info = state;
    }
    
    
    public void enableError( boolean state )
    {
        error = state;
    }
    
    
    public void enableFine( boolean state )
    {
        fine = state;
    }
    
    
    public void enableStackTrace( boolean state )
    {
        stackTrace = state;
    }
    
    
    boolean isInfo()
    {
        return info;
    }
    
    
    boolean isFine()
    {
        return fine;
    }
   

    boolean isError()
    {
        return error;
    }

    
    boolean isStackTrace()
    {
        return stackTrace;
    }
       
}
