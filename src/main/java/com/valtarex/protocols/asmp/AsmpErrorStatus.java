/*
 * Defines numeric status codes in three ranges (0 to 6, 256 to 271, and 4096 and 4097) and maps
 * any int to a message string. The messages are built once at class load by passing each literal
 * through toScrambledChars and then unscramble. getErrorStatusMessage picks an entry through an
 * explicit switch, so array order need not follow code order; each of the 26 entries serves
 * exactly one code or the default.
 */
package com.valtarex.protocols.asmp;

public class AsmpErrorStatus
{
    public static final int NOERROR = 0;
    public static final int TOOBIG = 1;
    public static final int NOSUCHNAME = 2;
    public static final int BADVALUE = 3;
    public static final int READONLY = 4;
    public static final int GENERR = 5;
    public static final int NOACCESS = 6;

    /**
     * The second range runs without gaps from 256 up to BAD_CA_CERT at 271.
     */
    public static final int INVALID_REQUEST = 256;
    public static final int APPLIANCE_ERROR = 257;
    public static final int OUT_OF_MEMORY = 258;
    public static final int UNKNOWN_USER_PASSWORD = 259;
    public static final int MAX_SESSIONS_ACTIVE = 260;
    public static final int NO_USER_LOGGED_IN = 261;
    public static final int FILE_ALREADY_OPEN_FOR_WRITE = 262;
    public static final int FILE_NOT_OPEN_FOR_WRITE = 263;
    public static final int FILE_ALREADY_OPEN_FOR_READ = 264;
    public static final int FILE_NOT_OPEN_FOR_READ = 265;
    public static final int FILE_NOT_OPEN = 266;
    public static final int FILE_NOT_FOUND = 267;
    public static final int LOCKED_USER = 268;
    public static final int USER_ACCESS_DENIED = 269;
    public static final int AUTH_SERVER_ERROR = 270;
    public static final int BAD_CA_CERT = 271;

    /**
     * A separate range of two codes, well above the others.
     */
    public static final int REQUEST_TIMEOUT = 4096;
    public static final int BAD_REPLY = 4097;

    /**
     * The index comments only mark positions in the array; the switch below decides which position
     * each code gets.
     */
    private static String[] messages = {
            unscramble(toScrambledChars("")), // 0
            unscramble(toScrambledChars("")), // 1
            unscramble(toScrambledChars("")), // 2
            unscramble(toScrambledChars("")), // 3
            unscramble(toScrambledChars("")), // 4
            unscramble(toScrambledChars("")), // 5
            unscramble(toScrambledChars("")), // 6
            unscramble(toScrambledChars("")), // 7
            unscramble(toScrambledChars("")), // 8
            unscramble(toScrambledChars("")), // 9
            unscramble(toScrambledChars("")), // 10
            unscramble(toScrambledChars("")), // 11
            unscramble(toScrambledChars("")), // 12
            unscramble(toScrambledChars("")), // 13
            unscramble(toScrambledChars("")), // 14
            unscramble(toScrambledChars("")), // 15
            unscramble(toScrambledChars("")), // 16
            unscramble(toScrambledChars("")), // 17
            unscramble(toScrambledChars("")), // 18
            unscramble(toScrambledChars("")), // 19
            unscramble(toScrambledChars("")), // 20
            unscramble(toScrambledChars("")), // 21
            unscramble(toScrambledChars("")), // 22
            unscramble(toScrambledChars("")), // 23
            unscramble(toScrambledChars("")), // 24
            unscramble(toScrambledChars("")), // 25

    };

    public static String getErrorStatusMessage(int code)
    {
        switch (code)
        {
            // Cases 0 to 6 use literals equal to NOERROR through NOACCESS; code 4 (READONLY), for
            // example, returns messages[3].
            case 0:
                return messages[16];
            case 1:
                return messages[18];
            case 2:
                return messages[6];
            case 3:
                return messages[17];
            case 4:
                return messages[3];
            case 5:
                return messages[12];
            case 6:
                return messages[24];
            // INVALID_REQUEST (256) returns the last entry, messages[25].
            case INVALID_REQUEST:
                return messages[25];
            case APPLIANCE_ERROR:
                return messages[15];
            case OUT_OF_MEMORY:
                return messages[19];
            case UNKNOWN_USER_PASSWORD:
                return messages[20];
            case MAX_SESSIONS_ACTIVE:
                return messages[4];
            case NO_USER_LOGGED_IN:
                return messages[21];
            case FILE_ALREADY_OPEN_FOR_WRITE:
                return messages[2];
            case FILE_NOT_OPEN_FOR_WRITE:
                return messages[0];
            case FILE_ALREADY_OPEN_FOR_READ:
                return messages[5];
            case FILE_NOT_OPEN_FOR_READ:
                return messages[23];
            case FILE_NOT_OPEN:
                return messages[9];
            case FILE_NOT_FOUND:
                return messages[10];
            case LOCKED_USER:
                return messages[13];
            case USER_ACCESS_DENIED:
                return messages[11];
            case AUTH_SERVER_ERROR:
                return messages[8];
            case BAD_CA_CERT:
                return messages[7];
            case REQUEST_TIMEOUT:
                return messages[22];
            case BAD_REPLY:
                return messages[14];
            // Any code not listed, including negative codes and gaps such as 7 or 272, gets
            // messages[1].
            default:
                return messages[1];
        }
    }

    /**
     * A one-character literal is XORed with 0x63 here and with 0x05 at index 0 in unscramble, a
     * net XOR of 0x66; longer literals pass through unchanged.
     */
    private static char[] toScrambledChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 0x0063);
        }
        return chars;
    }

    private static String unscramble(char[] chars)
    {
        // Changes the array in place: each char is XORed with one of five constants chosen by its
        // index modulo 5; index 8 gives 8 % 5 = 3, which selects 0x39.
        for (int i = 0, max = chars.length; i < max; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 0x05;
                    break;
                case 1:
                    chars[i] ^= 0x2c;
                    break;
                case 2:
                    chars[i] ^= 0x25;
                    break;
                case 3:
                    chars[i] ^= 0x39;
                    break;
                default:
                    chars[i] ^= 0x63;
                    break;
            }
        }
        // Interning makes equal messages share one String instance.
        return new String(chars).intern();
    }
}
