/*
 * Describes one SNMP request and, once it arrives, its outcome. The constructor stores the target,
 * community, variable bindings, request type, timeout and retries, and draws a fresh request id,
 * leaving error status and index at zero with no response. setResponse copies status, index and
 * bindings from a GetResponse and marks the response as available. setNewVarBindList reuses the
 * object for another exchange by drawing a new id and clearing those fields, and
 * getErrorStatusMessage turns the stored status into text.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpRequest {

    /**
     * Argument order matters: i is the request type, j the timeout and k the retry count, and all
     * three are stored without checks.
     */
    public SnmpRequest(VarBindList varbindlist, InetAddress inetaddress, String s, int i, int j, int k)
    {
        m_szUsername = null;
        m_addr = inetaddress;
        m_vblist = varbindlist;
        m_szCommunity = s;
        m_nTimeout = j;
        m_nRetries = k;
        m_nRequestType = i;
        m_nRequestId = nextRequestId();
        m_nErrorStatus = 0;
        m_nErrorIndex = 0;
        m_bResponse = false;
    }

    public int getErrorStatus()
    {
        return m_nErrorStatus;
    }

    /**
     * Codes 0, 1, 100 and 101 map to fixed messages. Codes 2 to 5, and any code not listed, append
     * the error index, so status 3 with index 4 yields messages[4] followed by 4.
     */
    public String getErrorStatusMessage()
    {
        switch(m_nErrorStatus)
        {
        case 0: // '\0'
            return messages[3];

        case 1: // '\001'
            return messages[8];

        case 2: // '\002'
            return (new StringBuffer()).append(messages[5]).append(m_nErrorIndex).toString();

        case 5: // '\005'
            return (new StringBuffer()).append(messages[1]).append(m_nErrorIndex).toString();

        case 3: // '\003'
            return (new StringBuffer()).append(messages[4]).append(m_nErrorIndex).toString();

        case 4: // '\004'
            return (new StringBuffer()).append(messages[6]).append(m_nErrorIndex).toString();

        case 100: 
            return messages[0];

        case 101: 
            return messages[7];
        }
        return (new StringBuffer()).append(messages[2]).append(m_nErrorIndex).toString();
    }

    public void setErrorStatus(int i)
    {
        m_nErrorStatus = i;
    }

    public int getErrorIndex()
    {
        return m_nErrorIndex;
    }

    public void setErrorIndex(int i)
    {
        m_nErrorIndex = i;
    }

    public VarBindList getVarBindList()
    {
        return m_vblist;
    }

    public String getCommunity()
    {
        return m_szCommunity;
    }

    public InetAddress getAddress()
    {
        return m_addr;
    }

    public int getRequestId()
    {
        return m_nRequestId;
    }

    public int getRequestType()
    {
        return m_nRequestType;
    }

    public void setRequestType(int i)
    {
        m_nRequestType = i;
    }

    public int getTimeout()
    {
        return m_nTimeout;
    }

    public int getRetries()
    {
        return m_nRetries;
    }

    /**
     * Gives this exchange a new request id, separate from the previous one, and resets the status,
     * the index and the response flag before installing the new list.
     */
    public void setNewVarBindList(VarBindList varbindlist)
    {
        m_nRequestId = nextRequestId();
        m_nErrorStatus = 0;
        m_nErrorIndex = 0;
        m_bResponse = false;
        m_vblist = varbindlist;
    }

    /**
     * Replaces the request's bindings with those of the response, so getVarBindList no longer
     * returns the list that was sent.
     */
    public void setResponse(GetResponse getresponse)
    {
        m_nErrorStatus = getresponse.getErrorStatus();
        m_nErrorIndex = getresponse.getErrorIndex();
        m_vblist = getresponse.getVarBindList();
        m_bResponse = true;
    }

    public boolean isResponseAvailable()
    {
        return m_bResponse;
    }

    public String getUsername()
    {
        return m_szUsername;
    }

    public void setUsername(String s)
    {
        m_szUsername = s;
    }

    /**
     * Synchronized on the class, so concurrent constructors never receive the same id; the first
     * two requests get 0 and 1. The counter is an int, so after Integer.MAX_VALUE it wraps to
     * Integer.MIN_VALUE.
     */
    private static synchronized int nextRequestId()
    {
        return requestIdCounter++;
    }

    protected InetAddress m_addr;
    protected String m_szCommunity;
    protected int m_nTimeout;
    protected int m_nRetries;
    protected VarBindList m_vblist;
    protected int m_nRequestType;
    protected int m_nRequestId;
    protected int m_nErrorStatus;
    protected int m_nErrorIndex;
    protected boolean m_bResponse;
    protected String m_szUsername;
    private static int requestIdCounter = 0;
    private static String messages[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 0x2f;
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
                ac[i] ^= '<';
                break;

            case 1: // '\001'
                ac[i] ^= '\027';
                break;

            case 2: // '\002'
                ac[i] ^= '#';
                break;

            case 3: // '\003'
                ac[i] ^= '*';
                break;

            default:
                ac[i] ^= '/';
                break;
            }

        return (new String(ac)).intern();
    }

}
