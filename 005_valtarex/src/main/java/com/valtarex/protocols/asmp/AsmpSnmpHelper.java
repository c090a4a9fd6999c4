/*
 * Sends SNMP get, get-next and set requests through a ThreadAsmpSession and wraps each outcome in
 * an AsmpSnmpResponse. Each overload either takes a VarBindList or wraps a single VarBind in a new
 * list, and all of them end in sendRequest with the matching PDU type. sendRequest builds an
 * SnmpRequest, hands it to the session and copies the reply varbinds only when the request reports
 * a response. A failed request is logged and turned into a REQUEST_TIMEOUT status with no
 * varbinds.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * 
 * AsmpSnmpHelper provides methods to send SNMP Requests. The corresponding 
 * SNMP responses are returned in an AsmpSnmpResponse object.
 * 
 * 
 */
public class AsmpSnmpHelper {

    private static final String strings[] = { 
        decryptString(stringToChars("")),
        decryptString(stringToChars("")) };

    /**
     * The constructor is private, so the class is used only through its static methods.
     */
    private AsmpSnmpHelper() {
    }

    public static AsmpSnmpResponse get(VarBindList varbinds,
            ThreadAsmpSession asmpSession) {
        // 160 (0xA0): SNMP GetRequest PDU type
        return sendRequest(varbinds, asmpSession, 160);
    }

    /**
     * Wraps the single VarBind in a one-element list so that it takes the same path as a list
     * request.
     */
    public static AsmpSnmpResponse get(VarBind oid, ThreadAsmpSession asmpSession) {
        VarBindList varbindList = new VarBindList();
        varbindList.addVarBind(oid);
        return get(varbindList, asmpSession);
    }

    public static AsmpSnmpResponse getNext(VarBindList varbinds,
            ThreadAsmpSession asmpSession) {

        // 161 (0xA1): SNMP GetNextRequest PDU type
        return sendRequest(varbinds, asmpSession, 161);
    }

    public static AsmpSnmpResponse getNext(VarBind oid,
            ThreadAsmpSession asmpSession) {
        VarBindList varbindList = new VarBindList();
        varbindList.addVarBind(oid);
        return getNext(varbindList, asmpSession);
    }

    public static AsmpSnmpResponse set(VarBindList varbinds,
            ThreadAsmpSession asmpSession) {
        // 163 (0xA3): SNMP SetRequest PDU type
        return sendRequest(varbinds, asmpSession, 163);
    }

    /**
     * Calls sendRequest directly with 163 instead of going through set(VarBindList); the result is
     * the same.
     */
    public static AsmpSnmpResponse set(VarBind oid, ThreadAsmpSession asmpSession) {
        VarBindList varbindList = new VarBindList();
        varbindList.addVarBind(oid);
        return sendRequest(varbindList, asmpSession, 163);
    }

    private static AsmpSnmpResponse sendRequest(VarBindList varbinds,
            ThreadAsmpSession asmpSession, int requestType) {
        SnmpRequest request = null;
        int requestStatus;
        VarBindList responseVarbinds = null;
        try {
            request = new SnmpRequest(varbinds, null, null, requestType, 0, 0);
            // The int returned by the session is passed through unchanged as the response status.
            requestStatus = asmpSession.snmpRequest(request);
            // Without a response, responseVarbinds stays null, so the caller gets a null list
            // along with the status.
            if (request.isResponseAvailable()) {
                responseVarbinds = request.getVarBindList();
            }
            
            return new AsmpSnmpResponse(responseVarbinds, requestStatus, request.getErrorIndex());
        } catch (ExceptionRequestFailed e) {
            Trace.logError(strings[0], strings[1], e);
            // Every ExceptionRequestFailed is reported as REQUEST_TIMEOUT (4096), whatever its
            // real cause, and the request's error index is still copied.
            return new AsmpSnmpResponse(null, AsmpErrorStatus.REQUEST_TIMEOUT, request.getErrorIndex());
        }
    }
   
  // Strings to decrypt
    private static char[] stringToChars(String s){
        char[] ac = s.toCharArray();
        // For a one-character literal, its character is XORed with a fixed value before
        // decryptString runs.
        if(ac.length < 2){
            ac[0] = (char)(ac[0] ^ 0x47);
        }
        return ac; 
    }
    
    private static String decryptString(char[] ac){
        char[] decrypted = ac;
        for(int i = 0, len = decrypted.length; i < len; i++){
          // XORs each character in place with the five-entry key at position modulo 5, then
          // interns the result.
          decrypted[i] = (char)(decrypted[i] ^
                new int[] {89, 81, 57, 120, 71}[i%5]);
        }
        return new String(decrypted).intern();
    }
}
