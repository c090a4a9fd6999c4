/*
 * Runs a periodic task that makes the owning server close inactive connections on each tick. A
 * suspend flag skips that work, and each change to the flag is logged through Trace.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ThreadContinuous;

class IdleConnectionSweeper extends ThreadContinuous
{
    final Adsap2Server server;
    /**
     * Checked on every tick, so a suspended sweeper keeps ticking but skips the close call until
     * resumed.
     */
    private boolean suspended = false;
    private static final String[] strings;
    
    IdleConnectionSweeper(final Adsap2Server server, final long interval) {
        super(interval);
        this.server = server;
    }
    
    protected void performTask() {
        if (!this.suspended) {
            Adsap2Server.closeInactiveConnections(this.server);
        }
    }
    
    public void suspendThread() {
        Trace.logInfo(IdleConnectionSweeper.strings[2], IdleConnectionSweeper.strings[3]);
        this.suspended = true;
    }
    
    public void resumeThread() {
        Trace.logInfo(IdleConnectionSweeper.strings[1], IdleConnectionSweeper.strings[0]);
        this.suspended = false;
    }
    
    // Strings are stored XOR-encoded and decoded once at class load
    private static char[] decodeChars(final String encoded) {
        final char[] chars = encoded.toCharArray();
        // Only single-character input gets this extra XOR before the positional pass in
        // decodeString.
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }
    
    private static String decodeString(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on the index modulo 5, so the same character decodes differently at
            // different positions.
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning lets equal decoded texts share one String instance.
        return new String(chars).intern();
    }
    
    static {
        // Runs once at class load and fills the four log messages used by suspendThread and
        // resumeThread.
        strings = new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
}
