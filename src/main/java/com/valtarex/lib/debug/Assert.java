/*
 * Runtime checks that report failures through Trace.logError only while a shared static flag is
 * on: checks of a boolean condition, and of whether the caller is or is not on the Swing event
 * dispatch thread. Every failed check goes through logFailure, which passes a new Throwable so the
 * log carries the caller's stack. setEnabled switches checking for every caller at once.
 */
package com.valtarex.lib.debug;

import javax.swing.SwingUtilities;

public class Assert
{

    public static final String TRACE_CONTEXT = xorDecode(toXorChars(""));

    public static int count=0;
    static int state = 0;

    private static final String lookupStrings[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    /**
     * Starts false, so every check returns at once until setEnabled(true); because it is tested
     * first, SwingUtilities is not asked about the thread while checks are off.
     */
    protected static boolean m_bIsEnabled = false;


    /**
     * String.valueOf turns a null message into the text "null", so the one-argument assertion
     * still logs without throwing.
     */
    private static void logFailure(Object message)
    {
       Trace.logError(lookupStrings[0], String.valueOf(message), new Throwable());
    }


    public static void assertion(boolean condition)
    {
        if ( m_bIsEnabled && ! condition ) {
            logFailure(null);
        }
    }


    public static void assertion(boolean condition, Object message)
    {
        if ( m_bIsEnabled && ! condition ) {
            logFailure(message);
        }
    }


    public static void isNotEventDispatchThread()
    {
        if (m_bIsEnabled && SwingUtilities.isEventDispatchThread() ) {
            logFailure(lookupStrings[1]);
        }
    }


    public static void isEventDispatchThread()
    {
        if ( m_bIsEnabled && ! SwingUtilities.isEventDispatchThread() ) {
            logFailure(lookupStrings[2]);
        }
    }


    public static void setEnabled(boolean bIsEnabled)
    {
        Assert.m_bIsEnabled = bIsEnabled;
    }

    private static char[] toXorChars(String in)
    {
        char out[] = in.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x07;
        }
        return out;
    }
    /**
     * XORs each char in place with a five-char key repeated by index (index 6 uses key char 1),
     * then interns the result.
     */
    private static String xorDecode(char in[])
    {
        char out[] = in;
        for(int count=0, len=out.length; count < len; count++) {
            in[count] ^= ("\026" + "l~<" + "\007").charAt(count % 5);
        }      
        return new String(out).intern();
    }
}
