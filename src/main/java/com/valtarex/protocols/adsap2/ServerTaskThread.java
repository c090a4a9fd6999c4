/*
 * Closes the server's inactive connections each time performTask runs, unless a flag set by
 * suspendThread and cleared by resumeThread says to skip it, and each toggle is logged.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

class ServerTaskThread extends ThreadContinuous
{
    private boolean suspended;

    final Adsap2Server server;
    /**
     * Log text is built once at class load; entry 0 is the first argument of both log calls, while
     * 1 and 2 mark suspend and resume.
     */
    private static final String[] strings = {
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars(""))
    };

    ServerTaskThread(Adsap2Server server, long interval)
    {
        super( interval );
        suspended = false;
        this.server = server;
    }

    protected void performTask()
    {
        // Suspension only skips the cleanup here, so the thread keeps calling this method.
        if( !suspended )
            Adsap2Server.closeInactiveConnections( server );
    }

    public void suspendThread()
    {
        Trace.logInfo( strings[0], strings[1] );
        suspended = true;
    }

    public void resumeThread()
    {
        Trace.logInfo( strings[0], strings[2] );
        suspended = false;
    }
    private static char[] stringToChars(String str) {
        char[] ch = str.toCharArray();
        // Only a one-character input gets this extra XOR with a fixed mask.
        if (ch.length == 1) {
        ch[0] = (char) (ch[0] ^ 0x3a);
        }
        return ch;
    }
    private static String decodeToString(char[] enc) {
        String key = "5^X%:";
        // Each char is XORed with the key char at i mod 5, so i = 6 uses key index 1.
        for (int i = 0, len=enc.length; i< len; i++) {
        int keyChar = key.charAt(i%5);
        int newChar = enc[i] ^ keyChar;
        enc[i] = (char)newChar;
        }
        String str = new String(enc);
        return str.intern();
    }
}
