/*
 * Builds a readable failure message for an SNMP operation and keeps the response that caused it,
 * if there is one. Each constructor passes its text, optional response and optional cause through
 * buildMessage before calling the Exception constructor, so the message is fixed when the
 * exception is built. getSnmpResponse returns the stored response, which stays null for the
 * constructor that takes only a cause. The message fragments come from the messages table, which
 * xorDecode fills once when the class loads.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionNoValue;

public class SnmpOperationException extends Exception {

    public SnmpOperationException(String s, Throwable throwable)
    {
        super(buildMessage(s, null, throwable), throwable);
    }

    public SnmpOperationException(String s, SnmpResponse snmpresponse, Throwable throwable)
    {
        super(buildMessage(s, snmpresponse, throwable), throwable);
        m_response = snmpresponse;
    }

    public SnmpOperationException(String s, SnmpResponse snmpresponse)
    {
        super(buildMessage(s, snmpresponse, null));
        m_response = snmpresponse;
    }

    public SnmpResponse getSnmpResponse()
    {
        return m_response;
    }

    /**
     * Joins a prefix from messages, the caller's text, and the cause's class name and message when
     * a cause is given. When a response is given, it also adds that response's error status, its
     * error index and a description of the binding at fault.
     */
    private static String buildMessage(String s, SnmpResponse snmpresponse, Throwable throwable)
    {
        boolean flag = AbstractMibAccess.retryFlag;
        String s1 = "";
        if(throwable != null)
            s1 = (new StringBuffer()).append(messages[0]).append(throwable.getClass().getName()).append(messages[1]).append(throwable.getMessage()).toString();
        String s2 = "";
        if(snmpresponse != null)
        {
            String s3 = messages[8];
            int i = snmpresponse.getErrorIndex();
            VarBindList varbindlist = snmpresponse.getVarBindList();
            String s4;
            // The labeled block settles s4. A missing list, or an index that matches no binding,
            // sets fallback text, and while the flag is clear the block is left early with that
            // text.
            describeBinding:
            {
                if(varbindlist == null)
                {
                    s4 = messages[6];
                    if(!flag)
                        break describeBinding;
                }
                VarBind varbind = null;
                try
                {
                    // The error index counts from one, so index 2 selects element 1. An
                    // out-of-range index is swallowed and leaves varbind null, which selects the
                    // fallback text.
                    varbind = varbindlist.varbindAt(i - 1);
                }
                catch(ExceptionInvalidIndex exceptioninvalidindex) { }
                if(varbind == null)
                {
                    s4 = messages[2];
                    if(!flag)
                        break describeBinding;
                }
                s4 = varbind.getName();
                try
                {
                    AsnObjectIdentifier asnobjectidentifier = varbind.getOidName();
                    s4 = (new StringBuffer()).append(s4).append("").append(asnobjectidentifier.getStringValue()).append("").toString();
                }
                catch(ExceptionNoValue exceptionnovalue)
                {
                    s4 = (new StringBuffer()).append(s4).append(messages[10]).toString();
                }
            }
            s2 = (new StringBuffer()).append(messages[9]).append(snmpresponse.getErrorStatus()).append(messages[5]).append(i).append(messages[7]).append(s4).toString();
        }
        return (new StringBuffer()).append(messages[4]).append(s).append(messages[3]).append(s1).append(s2).toString();
    }

    private SnmpResponse m_response;
    public static int instanceCount = 0;
    private static String messages[] = {
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
        xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
    };

    private static char[] toXorChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length < 2)
            ac[0] ^= 0x1a;
        return ac;
    }

    /**
     * XORs each character with one of five keys, chosen by its position modulo 5, so positions 0,
     * 5 and 10 share a key; the result is interned.
     */
    private static String xorDecode(char ac[])
    {
        for(int i = 0; i < ac.length; i++)
            switch(i % 5)
            {
            case 0: // '\0'
                ac[i] ^= 'r';
                break;

            case 1: // '\001'
                ac[i] ^= '\030';
                break;

            case 2: // '\002'
                ac[i] ^= '\f';
                break;

            case 3: // '\003'
                ac[i] ^= 'm';
                break;

            default:
                ac[i] ^= '\032';
                break;
            }

        return (new String(ac)).intern();
    }

}
