package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IP address held as its network-order bytes: 4 for IPv4 (dotted text), 16 for IPv6 (colon text).
 */
public class IpAddress
{
    private final byte[] m_abAddress;

    public IpAddress(byte[] abAddress)
    {
        m_abAddress = abAddress.clone();
    }

    /** An IPv4 address from its 32-bit value. */
    public IpAddress(long lAddress)
    {
        m_abAddress = new byte[] { (byte)(lAddress >> 24), (byte)(lAddress >> 16), (byte)(lAddress >> 8), (byte)lAddress };
    }

    /** An address from its text: dotted IPv4, or IPv6 when the text holds a ':'. Host names are refused. */
    public IpAddress(String szAddress) throws ExceptionInvalidArgument
    {
        m_abAddress = getBytes(szAddress);
    }

    public IpAddress(InetAddress address)
    {
        this(address.getAddress());
    }

    public static byte[] getBytes(String szAddress) throws ExceptionInvalidArgument
    {
        String sz = (szAddress == null) ? "" : szAddress.trim();
        if (sz.indexOf(':') >= 0)
        {
            try
            {
                // a literal with ':' is parsed, never looked up
                return InetAddress.getByName(sz.startsWith("[") ? sz : "[" + sz + "]").getAddress();
            }
            catch (UnknownHostException e)
            {
                throw new ExceptionInvalidArgument("Invalid IPv6 address: " + szAddress);
            }
        }
        String[] parts = sz.split("\\.", -1);
        if (parts.length != 4)
            throw new ExceptionInvalidArgument("Invalid IP address: " + szAddress);
        byte[] ab = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            if (!parts[i].matches("[0-9]{1,3}") || Integer.parseInt(parts[i]) > 255)
                throw new ExceptionInvalidArgument("Invalid IP address: " + szAddress);
            ab[i] = (byte)Integer.parseInt(parts[i]);
        }
        return ab;
    }

    /** The dotted text of an IPv4 address given as its 32-bit value. */
    public static String getString(long lAddress)
    {
        return new IpAddress(lAddress).getString();
    }

    public byte[] getBytes()
    {
        return m_abAddress.clone();
    }

    /** The 32-bit value of an IPv4 address (-1 for an IPv6 address). */
    public long getLong()
    {
        if (m_abAddress.length != 4)
            return -1;
        long l = 0;
        for (int i = 0; i < 4; i++)
            l = (l << 8) | (m_abAddress[i] & 0xff);
        return l;
    }

    public InetAddress getInetAddress()
    {
        try
        {
            return InetAddress.getByAddress(m_abAddress);
        }
        catch (UnknownHostException e)
        {
            return null;
        }
    }

    public String getString()
    {
        if (m_abAddress.length == 4)
            return (m_abAddress[0] & 0xff) + "." + (m_abAddress[1] & 0xff) + "." + (m_abAddress[2] & 0xff) + "." + (m_abAddress[3] & 0xff);
        InetAddress address = getInetAddress();
        return address == null ? "" : address.getHostAddress();
    }

    public boolean isZeroAddress()
    {
        for (int i = 0; i < m_abAddress.length; i++)
            if (m_abAddress[i] != 0)
                return false;
        return true;
    }

    public boolean isLoopbackAddress()
    {
        InetAddress address = getInetAddress();
        return address != null && address.isLoopbackAddress();
    }

    public boolean equals(Object o)
    {
        return o instanceof IpAddress && java.util.Arrays.equals(m_abAddress, ((IpAddress)o).m_abAddress);
    }

    public int hashCode()
    {
        return java.util.Arrays.hashCode(m_abAddress);
    }

    public String toString()
    {
        return getString();
    }
}
