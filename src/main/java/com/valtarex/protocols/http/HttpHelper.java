package com.valtarex.protocols.http;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Used for testing http servers. This class is static singleton that should never be
 * instantiated.
 */
public class HttpHelper {

    public static int errorCode;
    private static String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))};

    private HttpHelper() {
    }

    /**
     * Checks whether the HTTP server can be reached by opening and closing a connection
     * to it.
     * @param serverAddr the address of the server to ping
     * @return true is the server is up, false otherwise
     */
    public static boolean httpPing(String serverAddr) {
        String fullUrlStr = strings[4] + serverAddr;
        try {
            URLConnection con = (new URL(fullUrlStr)).openConnection();
            if(con instanceof HttpURLConnection) {
                HttpURLConnection httpcon = (HttpURLConnection) con; 
                httpcon.connect();
                httpcon.disconnect();
                if(errorCode == 0) {
                    return true;
                }
            }
            if (Trace.isTraceEnabled()) {
                Trace.logError(strings[2], strings[3] + fullUrlStr);
            }
        } catch (java.io.IOException uhe) {
            if (Trace.isTraceEnabled()) {
                Trace.logInfo(strings[2], strings[1] + fullUrlStr
                        + strings[0] + uhe.toString());
            }
        }
        return false;
    }
    private static char[] encodeChars(String in) {
        char chars[] = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 41;
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        int pattern;
        for (int i = 0, bound = chars.length; i < bound; i++) {
            switch (i % 5) {
                case 0:
                    pattern  = 25;
                    break;
                case 1:
                    pattern = 22;
                    break;
                case 2:
                    pattern = 53;
                    break;
                case 3:
                    pattern = 110;
                    break;
                default:
                    pattern = 41;
                    break;
            }
            chars[i] ^= pattern;
        }
        return new String(chars).intern();
    }
}
