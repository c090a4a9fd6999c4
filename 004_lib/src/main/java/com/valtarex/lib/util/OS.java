package com.valtarex.lib.util;

/**
 * This class generates a string key which identifies the operating system that
 * this JVM is running on.
 */

public class OS
{
    public static final String WINDOWS;
    public static final String LINUX;
    public static final String SOLARIS;
    public static final String MACINTOSH;
    public static final String UNKNOWN;
    protected static String m_szOsName = null;

    private static final String[] strings;

    static {
        // OBFUSCATION START
        strings = new String[22];
        MACINTOSH = obfuscateString(obfuscateChars(""));
        WINDOWS = obfuscateString(obfuscateChars(""));
        LINUX = obfuscateString(obfuscateChars(""));
        UNKNOWN = obfuscateString(obfuscateChars(""));
        SOLARIS = obfuscateString(obfuscateChars(""));

        strings[0] = obfuscateString(obfuscateChars(""));
        strings[1] = obfuscateString(obfuscateChars(""));
        strings[2] = obfuscateString(obfuscateChars(""));
        strings[3] = obfuscateString(obfuscateChars(""));
        strings[4] = obfuscateString(obfuscateChars(""));
        strings[5] = obfuscateString(obfuscateChars(""));
        strings[6] = obfuscateString(obfuscateChars(""));
        strings[7] = obfuscateString(obfuscateChars(""));
        strings[8] = obfuscateString(obfuscateChars(""));
        strings[9] = obfuscateString(obfuscateChars(""));
        strings[10] = obfuscateString(obfuscateChars(""));
        strings[11] = obfuscateString(obfuscateChars(""));
        strings[12] = obfuscateString(obfuscateChars(""));
        strings[13] = obfuscateString(obfuscateChars(""));
        strings[14] = obfuscateString(obfuscateChars(""));
        strings[15] = obfuscateString(obfuscateChars(""));
        strings[16] = obfuscateString(obfuscateChars(""));
        strings[17] = obfuscateString(obfuscateChars(""));
        strings[18] = obfuscateString(obfuscateChars(""));
        strings[19] = obfuscateString(obfuscateChars(""));
        strings[20] = obfuscateString(obfuscateChars(""));
        strings[21] = obfuscateString(obfuscateChars(""));

        // OBFUSCATION END
    }

    /**
     * Returns the identifier of the operating system, or null if it is not recognized
     * 
     * @return the operating system identifier
     */
    public static Object getOsId()
    {
        if (m_szOsName == null) {
            String szOsName = System.getProperty(strings[1]);
            szOsName = szOsName.toLowerCase();
            if (szOsName.indexOf(strings[5]) != -1)
                m_szOsName = strings[9];
            else if (szOsName.indexOf(strings[10]) != -1)
                m_szOsName = strings[2];
            else if (szOsName.indexOf(strings[3]) != -1)
                m_szOsName = strings[4];
            else if (szOsName.indexOf(strings[6]) != -1)
                m_szOsName = strings[8];
            else if (szOsName.indexOf(strings[11]) != -1)
                m_szOsName = strings[7];
        }
        return m_szOsName;
    }

    public static Object getOsName()
    {
        // Complex operations may go here which determine which 
        // operating system the key is running on.
        
        if (m_szOsName == null)
        {
            String version = System.getProperty(strings[12]); 
            if (version.equalsIgnoreCase(strings[18])) 
            { 
                m_szOsName = strings[14]; 
            } 
            else if (version.equalsIgnoreCase(strings[17])) 
            { 
                m_szOsName = strings[15]; 
            } 
            else if (version.equalsIgnoreCase(strings[13])) 
            { 
                m_szOsName = strings[16]; 
            }
        }
        return m_szOsName;			
    }

    public static boolean isWindows()
    {
        boolean bReturn = false;
        try
        {
            bReturn = getOsId().equals(strings[0]);
        }
        catch (NullPointerException exc)
        {
        }
        return bReturn;
    }
    public static boolean isSolaris()
    {
        boolean bReturn = false;
        try
        {
            bReturn = getOsId().equals(strings[19]);
        }
        catch (NullPointerException exc)
        {
        }
        return bReturn;
    }
    public static boolean isLinux()
    {
        boolean bReturn = false;
        try
        {
            bReturn = getOsId().equals(strings[20]);
        }
        catch (NullPointerException exc)
        {
        }
        return bReturn;
    }
    public static boolean isMacIntosh()
    {
        boolean bReturn = false;
        try
        {
            bReturn = getOsId().equals(strings[21]);
        }
        catch (NullPointerException exc)
        {
        }
        return bReturn;
    }
    
    private static char[] obfuscateChars(String szBuffer)
    {
        char[] chars = szBuffer.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)(chars[0] ^ 0x34);
        }
        return chars;
    }
    
    private static String obfuscateString(char[]chars)
    {
        char obfuscateMask = 0;
        char[] localChars = chars;
        int len = localChars.length;
        for (int i = 0; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    obfuscateMask = 0x12;
                    break;
                case 1:
                    obfuscateMask = 0x3C;
                    break;
                case 2:
                    obfuscateMask = 0x76;
                    break;
                case 3:
                    obfuscateMask = 0x38;
                    break;
                default:
                    obfuscateMask = 0x34;
                    break;
            }
            localChars[i] = (char)(localChars[i] ^ obfuscateMask);
        }
        return new String(localChars).intern();
    }
}
