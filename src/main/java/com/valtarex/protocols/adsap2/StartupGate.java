/*
 * Lets threads block until startup, or the whole execution, is signalled as finished. Two flags
 * guarded by this object's monitor record the two stages. The wait methods loop on wait() until
 * their flag is set, and startupComplete and executionComplete set a flag and wake every waiter
 * with notifyAll. executionComplete also sets startupDone, so startup waiters never block once
 * execution has ended.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

/**
 * <p>
 * Allows one or more threads to pause an wait until the attached operation is 
 * complete.
 * </p>
 */
class StartupGate 
{
    private final Adsap2Server server;
    private boolean startupDone;
    private boolean executionDone;
    
    private static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    
    public StartupGate(Adsap2Server server)
    {
        this.server = server;
        startupDone = false;
        executionDone = false;
    }
    
    public synchronized void waitUntilStartupComplete()
    {
        // Read once per call; if true, the first interrupt ends the wait even while startupDone is
        // still false, otherwise interrupts are logged and the wait resumes.
        boolean breakAfterFirst = Adsap2Message.breakAfterFirst;
        
        Trace.logInfo( strings[1], strings[4]);
        boolean loop = true;
        // Looping on the flag instead of a single wait() covers spurious wakeups and notifyAll
        // calls from executionComplete that are also seen here.
        while( !startupDone && loop )
        {
            try
            {
                Trace.logInfo( strings[1], strings[5] );
                wait();
            }
            catch ( InterruptedException e )
            {
                Trace.logInfo( strings[1], strings[6] );
                // wait() clears the thread's interrupt status when it throws, so a resumed wait
                // does not return again at once.
                loop = !breakAfterFirst;
            }            
        }
        Trace.logInfo( strings[1], strings[3] );
    }
    
    public synchronized void waitUntilExcecutionComplete()
    {
        boolean breakAfterFirst = Adsap2Message.breakAfterFirst;
        
        Trace.logInfo( strings[1], strings[9] );
        boolean loop = true;
        // A notifyAll from startupComplete also wakes this waiter, which rechecks executionDone
        // and waits again.
        while( !executionDone && loop )
        {
            try
            {
                Trace.logInfo( strings[1], strings[10] );
                wait();
            }
            catch ( InterruptedException e )
            {
                Trace.logInfo( strings[1], strings[7] );
                loop = !breakAfterFirst;
            }
        }
        Trace.logInfo( strings[1], strings[8] );
    }

    public synchronized void startupComplete()
    {
        Trace.logInfo( strings[1], strings[11] );
        startupDone = true;
        notifyAll();
    }

    public synchronized void executionComplete()
    {
        Trace.logInfo( strings[1], strings[2] );
        // Execution finishing without a startup signal is logged as an error, and startupDone is
        // forced true so threads in waitUntilStartupComplete are released too.
        if( startupDone != true )
        {
            Trace.logError( strings[1], strings[0] );
            startupDone = true;
        }
        executionDone = true;
        notifyAll();
    }
    
    private static char[] toXorChars(String s)
    {
        char[] dest = s.toCharArray();
        if(dest.length == 1)
        {
            dest[0] ^= 120;
        }
        return dest;
    }
    private static String xorDecode(final char[] bytes)
    {
        int n = bytes.length;
        for(int i=0; i<n; ++i)
        {
            switch (i % 5)
            {
                case 0: bytes[i] = (char)(bytes[i] ^ 94); break;
                case 1: bytes[i] = (char)(bytes[i] ^ 32); break;
                case 2: bytes[i] = (char)(bytes[i] ^ 45); break;
                case 3: bytes[i] = (char)(bytes[i] ^ 80); break;
                default: bytes[i] = (char)(bytes[i] ^ 120);
            }
        }
        return new String(bytes).intern();
    }
}
