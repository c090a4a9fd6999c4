/*
 * Implements AbstractMibAccess over SNMP by sending get, get-next and set operations to the peer
 * given at construction, through SnmpHelper. Loading the class starts the shared ThreadSnmpService
 * once; a SocketException there is only logged, so construction still succeeds.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.net.SocketException;

public class SnmpMibAccess extends AbstractMibAccess
{
    /**
     * Supplies address, community, timeout and retry count for every request made by this
     * instance.
     */
    private SnmpPeer  peer;

    public SnmpMibAccess(SnmpPeer peerParam)
    {
        this.peer = peerParam;
    }
    /**
     * Runs once per class load, before any instance can send a request through SnmpHelper.
     */
    static
    {
        try
        {
            ThreadSnmpService.startup();
        }
        catch (SocketException e)
        {
            Trace.logError(decodeString(encodeChars("")), decodeString(encodeChars("")),e);
        }
    }

    protected SnmpResponse get(VarBindList varBindlist)
    {
        return SnmpHelper.get(varBindlist, peer);
    }
    protected SnmpResponse getNext(VarBindList varBindList)
    {
        return SnmpHelper.getNext(varBindList, peer);
    }
    protected SnmpResponse set(VarBindList varBindlist)
    {
        return SnmpHelper.set(varBindlist, peer);
    }

    /**
     * Copies the literal into a char array; one shorter than two has its first character XORed
     * with 0x6d.
     */
    private static char[] encodeChars(String string)
    {
        char[] chars = string.toCharArray();

        if (chars.length < 2)
            chars[0] =(char)(chars[0] ^ 0x6d);

        return chars;
    }
    /**
     * Restores the log text in place by XOR with a five-character key repeated by index mod 5,
     * then interns it.
     */
    private static String decodeString(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] =(char)(chars[i] ^ (i % 5 == 0 ? (char)'$'
                    : (i %5 == 1 ? (char)'L' : (i % 5 == 2 ? (char)'X'
                            : (i % 5 == 3 ? (char)'7' : (char)'m')))));

        return (new String(chars)).intern();
    }
}
