/*
 * Checks whether an HTTP connection can be opened to a given host: httpPing prefixes the host with
 * a stored string, connects and disconnects, and reports success unless the shared stopFlag is
 * set. Failures are logged through Trace when tracing is on.
 */
package com.valtarex.protocols.http;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpHelper {

    public static boolean stopFlag;
    /**
     * Used by httpPing: entry 0 is the URL prefix and the others are log texts, each produced by
     * decodeString when the class loads.
     */
    private static final String[] strings = new String[] {
        decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))
    };

    private HttpHelper() {
    }

    public static boolean httpPing(String ip) {
        String url = strings[0] + ip;
        try {
            URLConnection connection = new URL(url).openConnection();
            // Only HTTP connections count; any other URLConnection falls through to the error log
            // and returns false.
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.connect();
                httpConnection.disconnect();
                // A successful connect still reports false while stopFlag is set.
                if (!stopFlag) {
                    return true;
                }
            }
            if (Trace.isTraceEnabled()) {
                Trace.logError(strings[4], strings[5] + url);
            }
        } catch (IOException e) {
            if (Trace.isTraceEnabled()) {
                Trace.logInfo(strings[2], strings[1] + url + strings[3] + e.toString());
            }
        }
        return false;
    }

    private static char[] toChars(String s){
        char chars[] = s.toCharArray();
        if(chars.length < 2)
            chars[0] ^= 0x39;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 (0x7f, 0x5f, 0xc, 8, then 0x39), so
     * index 7 uses 0xc; the caller's array is overwritten and the interned result returned.
     */
    private static String decodeString(char chars[]){
        char buffer[];
        int length = (buffer = chars).length;
        for(int i = 0; i < length; i++){
            char c = buffer[i];
            switch(i % 5){
            case 0:
                c ^= 0x7f;
                break;

            case 1:
                c ^= 0x5f;
                break;

            case 2:
                c ^= 0xc;
                break;

            case 3:
                c ^= 8;
                break;

            default:
                c ^= 0x39;
                break;
            }
            buffer[i] = c;
        }

        return (new String(chars)).intern();
    }
}
