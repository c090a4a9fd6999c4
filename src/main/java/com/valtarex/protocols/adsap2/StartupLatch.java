package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

class StartupLatch
{
    final Adsap2Server server;

    private boolean startupDone;

    private boolean executionDone;

    private static final String[] strings = {
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars("")),
            decodeToString(stringToChars(""))
    };

    public StartupLatch(Adsap2Server server)
    {
        super();

        this.server = server;

        startupDone = false;
        executionDone = false;
    }

    public synchronized void waitUntilStartupComplete()
    {
        boolean stopAfterFirst = Adsap2Message.breakAfterFirst;
        Trace.logInfo( strings[2], strings[10] );

        while( true ) {

            if( startupDone ) break;
            try {
                Trace.logInfo( strings[2], strings[8] );

                wait();
            } catch ( InterruptedException e ) {
                Trace.logInfo( strings[2], strings[11] );

                if( stopAfterFirst ) break;
            }
        }
        Trace.logInfo( strings[2], strings[9] );
    }

    public synchronized void waitUntilExcecutionComplete()
    {
        boolean stopAfterFirst = Adsap2Message.breakAfterFirst;
        Trace.logInfo( strings[2], strings[3] );

        while( true ) {

            if( executionDone ) break;
            try {

                Trace.logInfo( strings[2], strings[4] );

                wait();
            } catch ( InterruptedException e ) {
                Trace.logInfo( strings[2], strings[0] );

                if( stopAfterFirst ) break;
            }
        }
        Trace.logInfo( strings[2], strings[1] );
    }

    public synchronized void startupComplete()
    {
        Trace.logInfo( strings[2], strings[5] );
        startupDone = true;
        notifyAll();
    }

    public synchronized void executionComplete()
    {
        Trace.logInfo( strings[2], strings[6] );

        if( !startupDone ) {
            Trace.logError( strings[2], strings[7] );
            startupDone = true;
        }

        executionDone = true;
        notifyAll();
    }
    private static char[] stringToChars(String str) {
        char[] ch = str.toCharArray();
        if (ch.length == 1) {
        ch[0] = (char) (ch[0] ^ 0x66);
        }
        return ch;
    }
    private static String decodeToString(char[] enc) {
        String key = "\u000f\\eof";
        for (int i = 0, len=enc.length; i< len; i++) {
        int keyChar = key.charAt(i%5);
        int newChar = enc[i] ^ keyChar;
        enc[i] = (char)newChar;
        }
        String str = new String(enc);
        return str.intern();
    }
}
