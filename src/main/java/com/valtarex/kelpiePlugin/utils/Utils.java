package com.valtarex.kelpiePlugin.utils;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

import java.text.MessageFormat;

/**
 * Small checks and text helpers of the plug-in.
 */
public class Utils
{
    /** true for a dotted IPv4 address. */
    public static boolean isValidIPv4(String szAddress)
    {
        return szAddress != null && szAddress.indexOf(':') < 0 && isAddress(szAddress);
    }

    /** true for an IPv6 text address. */
    public static boolean isValidIPv6(String szAddress)
    {
        return szAddress != null && szAddress.indexOf(':') >= 0 && isAddress(szAddress);
    }

    /** true when the first byte of an IPv6 address is that of a unique local (organization) address, fc00::/7. */
    public static boolean isOrgLocalAddress(byte bFirst)
    {
        return (bFirst & 0xfe) == 0xfc;
    }

    /** The duration lSeconds as hours, minutes and seconds, put in szPattern as {0}, {1} and {2}. */
    public static String generateDuration(long lSeconds, String szPattern)
    {
        return MessageFormat.format(szPattern, Long.valueOf(lSeconds / 3600), Long.valueOf(lSeconds / 60 % 60), Long.valueOf(lSeconds % 60));
    }

    /** The comma separated list of sz1 and sz2. */
    public static String appendString(String sz1, String sz2)
    {
        return (sz1 == null || sz1.length() == 0) ? sz2 : sz1 + "," + sz2;
    }

    private static boolean isAddress(String szAddress)
    {
        try {
            IpAddress.getBytes(szAddress);
            return true;
        } catch (ExceptionInvalidArgument ex) {
            return false;
        }
    }
}
