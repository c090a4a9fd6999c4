/*
 * Runs as a ThreadContinuous built with a sleep time for that base class; its performTask hands
 * the server to Adsap2Server.closeInactiveConnections. suspendThread and resumeThread only toggle
 * a flag that gates that call, so the thread keeps running while suspended, and each toggle is
 * logged.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

class InactivityMonitor extends ThreadContinuous
{
    private final Adsap2Server server;
    
    /**
     * Read on each performTask call; while true the task is skipped, but the thread itself is not
     * stopped.
     */
    private boolean suspended = false;
    
    private static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    
    InactivityMonitor( Adsap2Server server, long sleepTime )
    {
        super( sleepTime );
        this.server = server;
    }

    protected void performTask()
    {
        if( suspended == false )
        {
            Adsap2Server.closeInactiveConnections( server );
        }
    }
    
    public void suspendThread()
    {
        Trace.logInfo( strings[1], strings[2] );
        suspended = true;
    }
    public void resumeThread()
    {
        Trace.logInfo( strings[1], strings[0] );
        suspended = false;
    }
    private static char[] toXorChars(String s)
    {
        char[] dest = s.toCharArray();
        if(dest.length == 1)
        {
            dest[0] ^= 7;
        }
        return dest;
    }
    /**
     * Each char is XORed with a key chosen by its index modulo 5 and the result is interned; used
     * only to build the strings table.
     */
    private static String xorDecode(final char[] bytes)
    {
        int n = bytes.length;
        for(int i=0; i<n; ++i)
        {
            switch (i % 5)
            {
                case 0: bytes[i] = (char)(bytes[i] ^ 33); break;
                case 1: bytes[i] = (char)(bytes[i] ^ 75); break;
                case 2: bytes[i] = (char)(bytes[i] ^ 12); break;
                case 3: bytes[i] = (char)(bytes[i] ^ 29); break;
                default: bytes[i] = (char)(bytes[i] ^ 7);
            }
        }
        return new String(bytes).intern();
    }
}
