/*
 * Holds two one-way flags, startup done and execution done, guarded by this object's monitor, so
 * that server threads can block until the server has started or finished. Wait methods loop on
 * their flag around wait(), and the signalling methods set a flag and call notifyAll. A thread may
 * call a wait method before or after the matching signal; if it comes after, the wait returns at
 * once. Log texts come from a static table filled when the class initializes.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

/**
 * Synchronizes all threads which are involved in the startup and/or execution of the ADSAP2
 * server.
 */
class ServerStateMonitor
{

    /**
     * Nothing resets these flags, so once set, every later wait on that flag returns without
     * blocking.
     */
    private boolean startupDone;
    private boolean executionDone;

    final Adsap2Server server;


    /**
     * Constructs a new ServerStateMonitor.
     *
     * @param _server the owning server
     */
    public ServerStateMonitor(Adsap2Server _server)
    {
        server = _server;
        startupDone = false;
        executionDone = false;
    }

    /**
     * Waits until startup is completed.
     */
    public synchronized void waitUntilStartupComplete()
    {
        // Adsap2Message.breakAfterFirst is read once on entry; if it is true, an interrupt ends
        // the wait even while startupDone is still false, otherwise the interrupt is logged and
        // the thread waits again.
        boolean interrupted = Adsap2Message.breakAfterFirst;
        Trace.logInfo(encodedStrings[9], encodedStrings[6]);
        // The flag is checked again after each wake-up, because wait can return spuriously or
        // because notifyAll was sent for the other flag.
        while (!startupDone)
        {
            try
            {
                Trace.logInfo(encodedStrings[7], encodedStrings[3]);
                wait();
            }
            catch (InterruptedException e)
            {
                Trace.logInfo(encodedStrings[2], encodedStrings[8]);
                if (interrupted)
                {
                    break;
                }
            }
        }
        Trace.logInfo(encodedStrings[4], encodedStrings[5]);
    }

    /**
     * Waits until execution is completed.
     */
    public synchronized void waitUntilExcecutionComplete()
    {
        // Follows the same interrupt rule as the startup wait, controlled by
        // Adsap2Message.breakAfterFirst.
        boolean interrupted = Adsap2Message.breakAfterFirst;
        Trace.logInfo(encodedStrings[13], encodedStrings[10]);
        while (!executionDone)
        {
            try
            {
                Trace.logInfo(encodedStrings[17], encodedStrings[14]);
                wait();
            }
            catch (InterruptedException e)
            {
                Trace.logInfo(encodedStrings[11], encodedStrings[15]);
                if (interrupted)
                {
                    break;
                }
            }
        }
        Trace.logInfo(encodedStrings[16], encodedStrings[12]);
    }

    /**
     * Signals that the startup is completed.
     */
    public synchronized void startupComplete()
    {
        Trace.logInfo(encodedStrings[1], encodedStrings[0]);
        startupDone = true;
        notifyAll();
    }

    /**
     * Signals that the execution is completed.
     */
    public synchronized void executionComplete()
    {
        Trace.logInfo(encodedStrings[21], encodedStrings[20]);
        // If execution ends before startup was signalled, startup is marked done here too, so
        // threads in waitUntilStartupComplete are released instead of blocking forever.
        if (!startupDone)
        {
            Trace.logError(encodedStrings[18], encodedStrings[19]);
            startupDone = true;
        }
        executionDone = true;
        // Wakes waiters of both kinds, and each one re-checks only its own flag.
        notifyAll();
    }
    /**
     * Fills all 22 entries used by the methods above; class initialization runs this before any
     * instance method can read the table.
     */
    static
    {
        String encodedStringArray[] = new String[22];
        encodedStringArray[0] = decodeString(decodeChars(""));
        encodedStringArray[1] = decodeString(decodeChars(""));
        encodedStringArray[2] = decodeString(decodeChars(""));
        encodedStringArray[3] = decodeString(decodeChars(""));
        encodedStringArray[4] = decodeString(decodeChars(""));
        encodedStringArray[5] = decodeString(decodeChars(""));
        encodedStringArray[6] = decodeString(decodeChars(""));
        encodedStringArray[7] = decodeString(decodeChars(""));
        encodedStringArray[8] = decodeString(decodeChars(""));
        encodedStringArray[9] = decodeString(decodeChars(""));
        encodedStringArray[10] = decodeString(decodeChars(""));
        encodedStringArray[11] = decodeString(decodeChars(""));
        encodedStringArray[12] = decodeString(decodeChars(""));
        encodedStringArray[13] = decodeString(decodeChars(""));
        encodedStringArray[14] = decodeString(decodeChars(""));
        encodedStringArray[15] = decodeString(decodeChars(""));
        encodedStringArray[16] = decodeString(decodeChars(""));
        encodedStringArray[17] = decodeString(decodeChars(""));
        encodedStringArray[18] = decodeString(decodeChars(""));
        encodedStringArray[19] = decodeString(decodeChars(""));
        encodedStringArray[20] = decodeString(decodeChars(""));
        encodedStringArray[21] = decodeString(decodeChars(""));
        encodedStrings = encodedStringArray;
    }
    private static char[] decodeChars(String s)
    {
        char c[] = s.toCharArray();
        // Only a single-character input is changed, XORed with 61, before decodeString applies its
        // own key.
        if (c.length == 1)
        {
            c[0] ^= 61;
        }
        return c;
    }
    private static String decodeString(char c[])
    {
        for (int i = 0, l = c.length; i < l; i++)
        {
            int k = 0;
            // The key cycles by position mod 5 through 78, 92, 97, 31 and 61, so position 6 uses
            // 92; the array is changed in place and then interned.
            switch (i % 5)
            {
                case 0:
                    k = 78;
                    break;

                case 1:
                    k = 92;
                    break;

                case 2:
                    k = 97;
                    break;

                case 3:
                    k = 31;
                    break;

                default:
                    k = 61;
                    break;
            }
            c[i] ^= k;
        }

        return new String(c).intern();
    }
    private static final String encodedStrings[];
}
