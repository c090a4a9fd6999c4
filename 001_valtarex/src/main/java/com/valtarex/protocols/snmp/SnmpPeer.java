/*
 * Holds the connection settings for one SNMP agent: its address, community, timeout and retry
 * count. The constructor takes only the address and fills the other fields from class-wide
 * defaults, each read once from a system property when the class loads. The setters replace any
 * value without checks.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpPeer {

    public SnmpPeer(InetAddress inetaddress)
    {
        timeout = defaultTimeout;
        retryCount = DEFAULT_RETRIES;
        community = DEFAULT_COMMUNITY;
        address = inetaddress;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int i)
    {
        timeout = i;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int i)
    {
        retryCount = i;
    }

    public String getCommunity()
    {
        return community;
    }

    public void setCommunity(String s)
    {
        community = s;
    }

    public InetAddress getAddress()
    {
        return address;
    }

    public void setAddress(InetAddress inetaddress)
    {
        address = inetaddress;
    }

    /**
     * The fallback values are 8000 and 2. If a property holds text that Integer.parseInt rejects,
     * class initialization throws and the class fails to load.
     */
    private static final int defaultTimeout = Integer.parseInt(System.getProperty(xorDecode(toXorChars("")), Integer.toString(8000)));
    public static final int DEFAULT_RETRIES = Integer.parseInt(System.getProperty(xorDecode(toXorChars("")), Integer.toString(2)));
    public static final String DEFAULT_COMMUNITY = System.getProperty(xorDecode(toXorChars("")), xorDecode(toXorChars("")));
    private int timeout;
    private int retryCount;
    private String community;
    private InetAddress address;

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 0x40;
        return ac;
    }

    /**
     * XORs each character with one of five keys picked by its index modulo 5, and interns the
     * result.
     */
    private static String xorDecode(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                ac[i] ^= 'w';
                break;

            case 1: // '\001'
                ac[i] ^= '.';
                break;

            case 2: // '\002'
                ac[i] ^= '\177';
                break;

            case 3: // '\003'
                ac[i] ^= '4';
                break;

            default:
                ac[i] ^= '@';
                break;
            }

        return (new String(ac)).intern();
    }

}
