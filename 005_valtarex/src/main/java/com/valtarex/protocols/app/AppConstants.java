/*
 * Holds the constants of the APP frame: port, header offsets, framing bytes, field widths, and the
 * open-tunnel command and field codes. The offsets chain from SOH at 0 to the signature at 1, the
 * command at 5 and the record length at 6. The 4-byte record-length field then ends at 10, which
 * matches HEADER_LEN. SIGNATURE is built at class load through toXorChars and then
 * decodeXorString.
 */
package com.valtarex.protocols.app;

/**
 * Define the APP PDU
 */
public class AppConstants {
    public static final int APP_PORT = 1078;
    public static final int SOH = 0x01;
    public static final int HEADER_LEN = 10;
    public static final int SOH_OFFSET = 0;
    public static final String SIGNATURE = decodeXorString(toXorChars(""));
    public static final int SIGNATURE_OFFSET = SOH_OFFSET + 1;
    public static final int CMD_OFFSET = SIGNATURE_OFFSET + 4;
    public static final int RECORD_LEN_OFFSET = CMD_OFFSET + 1;
    public static final int TRAILER = '\r';
    public static final int TRAILER_LEN = 1;
    public static final int FIELD_TERM = 0xFF;
    public static final int FIELD_TERM_LEN = 1;
    /**
     * 32767 * 2 + 1 = 65535, the largest unsigned 16-bit value.
     */
    public static final int MAX_SIZE = Short.MAX_VALUE * 2 + 1;
    public static final int SOH_FIELD_LENGTH = 1;
    public static final int SIGNATURE_FIELD_LENGTH = 4;
    public static final int COMMAND_ID_FIELD_LENGTH = 1;
    public static final int RECORD_LENGTH_FIELD_LENGTH = 4;
    public static final int TERMINATOR_FIELD_LENGTH = 1;
    public static final int OPEN_TUNNEL_REQUEST = 0x01;
    public static final int OPEN_TUNNEL_REPLY = 0x81;
    public static final int OPEN_TUNNEL_REQUEST_FIELD_SESSION_ID = 0x01;
    public static final int OPEN_TUNNEL_REPLY_FIELD_STATUS = 0x01;

    /**
     * When there are fewer than two chars, the first one is XORed with 0x47, the key
     * decodeXorString uses at every index where i % 5 is 4.
     */
    private static char[] toXorChars(String s) {
       char[] c = s.toCharArray();
       if (c.length < 2) {
          c[0] ^= 0X47;
       }
        return c;
    }

    /**
     * Cycles through five keys by index modulo 5. Index 6 gives 6 % 5 = 1 and key 0x33. The result
     * is interned.
     */
    private static String decodeXorString(char[] chars) {
       for (int i = 0, len = chars.length; i < len; i++) {
           switch (i % 5) {
             case 0:
                chars[i] = (char) (chars[i] ^ 0X50);
                break;
             case 1:
                chars[i] = (char) (chars[i] ^ 0X33);
                break;
             case 2:
                chars[i] = (char) (chars[i] ^ 0X34);
                break;
             case 3:
                chars[i] = (char) (chars[i] ^ 0X2B);
                break;
             default:
                chars[i] = (char) (chars[i] ^ 0X47);
                break;
           }
       }

         return (new String(chars)).intern();
    }

}
