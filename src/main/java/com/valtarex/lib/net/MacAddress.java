/*
 * Value type for a six-byte hardware address. Both constructors accept exactly six bytes and keep
 * a private copy. getString renders them as upper-case hex pairs joined by ':'. equals and
 * hashCode compare byte contents, so texts written with '-' and with ':' that hold the same digits
 * give equal instances.
 */
package com.valtarex.lib.net;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/**
 * A 6-byte MAC address; its text is six hex pairs separated by ':' (a '-' is read too).
 */
public class MacAddress
{
    private final byte[] m_abAddress;

    public MacAddress(byte[] abAddress) throws ExceptionInvalidArgument
    {
        if (abAddress == null || abAddress.length != 6)
            throw new ExceptionInvalidArgument("A MAC address has 6 bytes");
        // The copy keeps later changes to the caller's array from altering this value; getBytes
        // copies on the way out for the same reason.
        m_abAddress = abAddress.clone();
    }

    public MacAddress(String szAddress) throws ExceptionInvalidArgument
    {
        // The -1 limit keeps trailing empty parts, so a trailing separator makes a seventh part
        // and fails the count. ':' and '-' may be mixed in one text.
        String[] parts = (szAddress == null) ? new String[0] : szAddress.trim().split("[:-]", -1);
        if (parts.length != 6)
            throw new ExceptionInvalidArgument("Invalid MAC address: " + szAddress);
        m_abAddress = new byte[6];
        for (int i = 0; i < 6; i++)
        {
            // Each part needs one or two hex digits, so "a" reads as 0x0A. An empty part from
            // doubled separators is rejected.
            if (!parts[i].matches("[0-9a-fA-F]{1,2}"))
                throw new ExceptionInvalidArgument("Invalid MAC address: " + szAddress);
            // Values up to 0xFF are cast to byte, so 0xFF is stored as -1 and masked back with &
            // 0xff when printed.
            m_abAddress[i] = (byte)Integer.parseInt(parts[i], 16);
        }
    }

    public static String getString(byte[] abAddress) throws ExceptionInvalidArgument
    {
        return new MacAddress(abAddress).getString();
    }

    public byte[] getBytes()
    {
        return m_abAddress.clone();
    }

    public String getString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_abAddress.length; i++)
        {
            if (i > 0)
                sb.append(':');
            // %02X pads to two upper-case digits: byte 0x0A prints as 0A.
            sb.append(String.format("%02X", m_abAddress[i] & 0xff));
        }
        return sb.toString();
    }

    public boolean equals(Object o)
    {
        return o instanceof MacAddress && java.util.Arrays.equals(m_abAddress, ((MacAddress)o).m_abAddress);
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
