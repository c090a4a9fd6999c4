/*
 * Sends SNMP get, get-next and set requests through an ASMP session and wraps the outcome in an
 * AsmpSnmpResponse. Each public variant picks a PDU type and, for a single VarBind, first wraps it
 * in a one-element list. All paths end in sendRequest, which turns an ExceptionRequestFailed into
 * a response instead of passing it on.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

public class AsmpSnmpHelper
{
    private static String[] traceStrings = {
            unscramble(toScrambledChars("")),
            unscramble(toScrambledChars("")), };

    private AsmpSnmpHelper()
    {
    }

    public static AsmpSnmpResponse get(VarBindList varBinds, ThreadAsmpSession session)
    {
        // SNMP GetRequest PDU type (0xA0)
        return sendRequest(varBinds, session, 160);
    }

    public static AsmpSnmpResponse get(VarBind varBind, ThreadAsmpSession session)
    {
        VarBindList varBinds = new VarBindList();
        varBinds.addVarBind(varBind);
        return get(varBinds, session);
    }

    public static AsmpSnmpResponse getNext(VarBindList varBinds, ThreadAsmpSession session)
    {
        // SNMP GetNextRequest PDU type (0xA1)
        return sendRequest(varBinds, session, 161);
    }

    public static AsmpSnmpResponse getNext(VarBind varBind, ThreadAsmpSession session)
    {
        VarBindList varBinds = new VarBindList();
        varBinds.addVarBind(varBind);
        return getNext(varBinds, session);
    }

    public static AsmpSnmpResponse set(VarBindList varBinds, ThreadAsmpSession session)
    {
        // SNMP SetRequest PDU type (0xA3)
        return sendRequest(varBinds, session, 163);
    }

    public static AsmpSnmpResponse set(VarBind varBind, ThreadAsmpSession session)
    {
        VarBindList varBinds = new VarBindList();
        varBinds.addVarBind(varBind);
        // Calls sendRequest directly with the SetRequest type, which gives the same result as
        // going through set(VarBindList).
        return sendRequest(varBinds, session, 163);
    }

    private static AsmpSnmpResponse sendRequest(VarBindList varBinds, ThreadAsmpSession session,
            int requestType)
    {
        SnmpRequest request = null;
        try
        {
            request = new SnmpRequest(varBinds, null, null, requestType, 0, 0);
            // The status returned by the session becomes the response's error status, whatever the
            // request's own state.
            int error_status = session.snmpRequest(request);
            VarBindList varBindList = null;
            // Without a response the varbind list stays null, while the status and the error index
            // are still reported.
            if (request.isResponseAvailable())
            {
                varBindList = request.getVarBindList();
            }
            return new AsmpSnmpResponse(varBindList, error_status, request.getErrorIndex());
        }
        catch (ExceptionRequestFailed e)
        {
            Trace.logError(traceStrings[1], traceStrings[0], e);
            // A failed request is reported as REQUEST_TIMEOUT with no varbinds, so callers see one
            // status for every failure of this kind.
            return new AsmpSnmpResponse(null, AsmpErrorStatus.REQUEST_TIMEOUT, request.getErrorIndex());
        }
    }

    private static char[] toScrambledChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-char string is XORed with 0x6a first; any other length is returned as is.
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 0x006a);
        }
        return chars;
    }

    private static String unscramble(char[] chars)
    {
        for (int i = 0, max = chars.length; i < max; i++)
        {
            // Keys cycle every five chars: index 6 uses the case-1 key, 0x46.
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 0x28;
                    break;
                case 1:
                    chars[i] ^= 0x46;
                    break;
                case 2:
                    chars[i] ^= 0x49;
                    break;
                case 3:
                    chars[i] ^= 0x70;
                    break;
                default:
                    chars[i] ^= 0x6a;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
