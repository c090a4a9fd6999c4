/*
 * Maps an ASMP connection status code to a message string from a fixed table of three, built once
 * at class load. CONNECTION_REJECT and CONNECTION_REBOOT get their own entries, and every other
 * code shares the last.
 */
package com.valtarex.protocols.asmp;

public class AsmpMessageCode
{
    public static final int CONNECTION_REJECT = 1;
    public static final int CONNECTION_REBOOT = 2;

    /**
     * Each entry passes through toScrambledChars and then unscramble when the class is
     * initialised, so getErrorStatusMessage only indexes the array.
     */
    private static String[] messages = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars(""))};

    public static String getErrorStatusMessage(int code)
    {
        switch (code)
        {
            case CONNECTION_REJECT:
                return messages[0];
            case CONNECTION_REBOOT:
                return messages[1];
            default:
                return messages[2];
        }
    }

    private static char[] toScrambledChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 0x0013);
        }
        return chars;
    }

    private static String unscramble(char[] chars)
    {
        for (int i = 0, max = chars.length; i < max; i++)
        {
            // The key repeats every five chars: index 7 takes the case-2 key, 0x74.
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 0x22;
                    break;
                case 1:
                    chars[i] ^= 0x54;
                    break;
                case 2:
                    chars[i] ^= 0x74;
                    break;
                case 3:
                    chars[i] ^= 0x71;
                    break;
                default:
                    chars[i] ^= 0x13;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
