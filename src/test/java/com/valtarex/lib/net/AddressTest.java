/*
 * Parses IPv4, IPv6 and MAC address text into bytes and prints it back. Each malformed form must
 * throw ExceptionInvalidArgument.
 */
package com.valtarex.lib.net;

import static org.junit.Assert.*;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/** IP and MAC addresses from and to their text. */
public class AddressTest
{
    @Test
    public void parseAndPrint() throws Exception
    {
        IpAddress v4 = new IpAddress("192.168.1.20");
        assertArrayEquals(new byte[] { (byte)192, (byte)168, 1, 20 }, v4.getBytes());
        assertEquals(0xC0A80114L, v4.getLong());
        assertEquals("192.168.1.20", IpAddress.getString(v4.getLong()));
        assertTrue(new IpAddress("127.0.0.1").isLoopbackAddress());
        assertTrue(new IpAddress(new byte[4]).isZeroAddress());

        IpAddress v6 = new IpAddress("fe80::1:2");
        assertEquals(16, v6.getBytes().length);
        // "::" is expanded to zero groups, and each group is printed without leading zeros.
        assertEquals("fe80:0:0:0:0:0:1:2", v6.toString());
        assertTrue(new IpAddress("::1").isLoopbackAddress());

        MacAddress mac = new MacAddress("00:1a:2B:3c:4d:5e");
        // Mixed-case input comes back as upper-case hex pairs joined by colons.
        assertEquals("00:1A:2B:3C:4D:5E", mac.getString());
        assertEquals(mac.getString(), MacAddress.getString(mac.getBytes()));
    }

    @Test
    public void rejectsMalformed()
    {
        // The forms are three octets only, an octet over 255, a non-digit, "::" used twice, and a
        // host name.
        String[] bad = { "192.168.1", "192.168.1.256", "1.2.3.x", "fe80::1::2", "host.example" };
        for (String sz : bad)
        {
            try
            {
                new IpAddress(sz);
                fail(sz);
            }
            catch (ExceptionInvalidArgument e)
            {
            }
        }
        // Five groups instead of six, and a group holding the non-hex letter g.
        for (String sz : new String[] { "00:1a:2b:3c:4d", "00:1a:2b:3c:4d:5g" })
        {
            try
            {
                new MacAddress(sz);
                fail(sz);
            }
            catch (ExceptionInvalidArgument e)
            {
            }
        }
        try
        {
            // Five bytes is one short of a MAC address.
            MacAddress.getString(new byte[5]);
            fail();
        }
        catch (ExceptionInvalidArgument e)
        {
        }
    }
}
