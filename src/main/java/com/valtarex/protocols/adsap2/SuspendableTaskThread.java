package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

/**
 * Periodically checks for idle connections to close. Can be suspended and resumed.
 */
class SuspendableTaskThread extends ThreadContinuous
{
    private boolean suspended = false;

    final Adsap2Server server;
    /**
     * Constructs a new SuspendableTaskThread object.
     *
     * @param _server the owning server
     * @param aTaskInterval interval that the task is performed
     */
    SuspendableTaskThread(Adsap2Server _server, long aTaskInterval)
    {
        // the argument is the interval between tasks
        super(aTaskInterval);
        server = _server;
    }

    /** @see com.valtarex.lib.util.ThreadContinuous#performTask() */
    protected void performTask()
    {
        if (!suspended)
        {
            Adsap2Server.closeInactiveConnections(server);
        }
    }

    /** Suspends thread. Thread will not check idle connections */
    public void suspendThread()
    {
        Trace.logInfo(encodedStrings[2], encodedStrings[3]);
        suspended = true;
    }

    /** Resumes thread. Thread will again check idle connections */
    public void resumeThread()
    {
        Trace.logInfo(encodedStrings[0], encodedStrings[1]);
        suspended = false;
    }
    static
    {
        String encodedStringArray[] = new String[4];
        encodedStringArray[0] = decodeString(decodeChars(""));
        encodedStringArray[1] = decodeString(decodeChars(""));
        encodedStringArray[2] = decodeString(decodeChars(""));
        encodedStringArray[3] = decodeString(decodeChars(""));
        encodedStrings = encodedStringArray;
    }
    private static char[] decodeChars(String s)
    {
        char c[] = s.toCharArray();
        if (c.length == 1)
        {
            c[0] ^= 114;
        }
        return c;
    }
    private static String decodeString(char c[])
    {
        for (int i = 0, l = c.length; i < l; i++)
        {
            int k = 0;
            switch (i % 5)
            {
                case 0:
                    k = 105;
                    break;

                case 1:
                    k = 97;
                    break;

                case 2:
                    k = 24;
                    break;

                case 3:
                    k = 59;
                    break;

                default:
                    k = 114;
                    break;
            }
            c[i] ^= k;
        }

        return new String(c).intern();
    }
    private static final String encodedStrings[];
}
