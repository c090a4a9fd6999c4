/*
 * Holds the fixed values of the APP wire format: the port, the header layout as byte offsets and
 * field widths, the trailer and field-terminator bytes, and the command and field ids. The offsets
 * are chained from SOH_OFFSET, so they and the *_FIELD_LENGTH values must change together.
 */
package com.valtarex.protocols.app;

/**
 * APP protocol constants
 */
public class AppConstants {
    public static final int APP_PORT = 1078;

    private static char[] encode(final String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 0x05);
        }
        return result;
    }
    
    private static String decode(final char[] chars) {
        for (int i = 0, n; ((n = chars.length) > i); i++) {
            chars[i] = (char) (chars[i] ^ new int[]{0x1e, 0x74, 0x54, 0x6e, 0x05}[i % 5]);
        }
        return new String(chars).intern();
    }

    public static final int SOH = 1;
    public static final int HEADER_LEN = 10;
    public static final int SOH_OFFSET = 0;
    public static final String SIGNATURE = decode(encode(""));
    public static final int SIGNATURE_OFFSET = SOH_OFFSET + 1;
    public static final int CMD_OFFSET = SIGNATURE_OFFSET + 4;
    /**
     * Resolves to 0 + 1 + 4 + 1 = 6. A 4-byte record length starting there ends at byte 10, which
     * matches HEADER_LEN.
     */
    public static final int RECORD_LEN_OFFSET = CMD_OFFSET + 1;
    public static final int TRAILER = 13;
    public static final int TRAILER_LEN = 1;
    public static final int FIELD_TERM = 255;
    public static final int FIELD_TERM_LEN = 1;
    public static final int MAX_SIZE = 65535;

    public static final int SOH_FIELD_LENGTH = 1;
    public static final int SIGNATURE_FIELD_LENGTH = 4;
    public static final int COMMAND_ID_FIELD_LENGTH = 1;
    public static final int RECORD_LENGTH_FIELD_LENGTH = 4;
    public static final int TERMINATOR_FIELD_LENGTH = 1;

    public static final int OPEN_TUNNEL_REQUEST = 1;
    /**
     * A reply id is the request id with the high bit set, so 1 + 0x80 = 129. This is the command
     * ProxyClient waits for and ProxyConnection sends.
     */
    public static final int OPEN_TUNNEL_REPLY = OPEN_TUNNEL_REQUEST + 0x80;
    public static final int OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID = 1;
    public static final int OPEN_TUNNEL_REPLY_FIELD_STATUS = 1;
}
