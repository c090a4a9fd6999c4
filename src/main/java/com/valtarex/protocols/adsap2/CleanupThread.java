package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

class CleanupThread extends ThreadContinuous
{
    private boolean suspended = false;
    final Adsap2Server server;

    CleanupThread(Adsap2Server server, long interval)
    {
        super(interval);
        this.server = server;
    }

    @Override
    protected void performTask()
    {

        if (!suspended)
        {
            Adsap2Server.closeInactiveConnections(server);

        }
    }

    /**
     * Suspend the thread. The thread continues to run but conduct no cleanup
     * operations
     */
    public void suspendThread()
    {
        Trace.logInfo(strings[2], strings[3]);
        suspended = true;
    }

    /**
     * Resume a suspended thread. The thread continues to run and cleanup
     * operations are performed again
     */
    public void resumeThread()
    {
        Trace.logInfo(strings[0], strings[1]);
        suspended = false;
    }

    private static char[] xorToChars(String source)
    {
        char[] theChars = source.toCharArray();
        if (theChars.length == 1)
            theChars[0] ^= 97;
        return theChars;
    }

    private static String xorToString(char[] source)
    {
        int length = source.length;
        char[] theChars = source;
        for (int iter = 0; iter < length; iter++)
        {
            theChars[iter] = (char) (theChars[iter] ^ (iter % 5 == 0 ? 'h' : (iter % 5 == 1 ? '\u000b' : (iter % 5 == 2 ? 'H' : (iter % 5 == 3 ? '\u0011' : 'a')))));
        }
        return new String(theChars).intern();
    }

    private static final String strings[] = { xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), };

}
