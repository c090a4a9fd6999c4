/*
 * Sends SNMP GET, GET NEXT and SET requests to one peer and returns the agent's bindings with an
 * error status and index in an SnmpResponse. The public get, getNext and set overloads wrap a
 * single VarBind into a list and pass it to sendRequest with a numeric request code. For a v1
 * peer, sendRequest builds one SnmpRequest for the whole list and runs it through
 * ThreadSnmpService. For a v3 peer, makeSNMPv3Request sends a separate SNMP4J request per binding
 * through SNMPv3Provider and converts values between this package's VarBind and SNMP4J variables
 * in both directions.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.Counter32;
import org.snmp4j.smi.Gauge32;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class SnmpHelper
{
    /** Creates a new instance of SnmpHelper */
    private SnmpHelper()
    {
    }
    
    /**
     * Code 160 selects GET; the single-binding overloads below all lead into these list versions.
     */
    public static SnmpResponse get(VarBindList vbList, SnmpPeer peer)
    {
        SnmpResponse response = sendRequest(vbList, peer, 160);
        return response;
    }

    public static SnmpResponse get(VarBind vb, SnmpPeer peer)
    {
        VarBindList vbList = new VarBindList();
        vbList.addVarBind(vb);
        SnmpResponse response = get(vbList, peer);
        return response;
    }

    /**
     * Code 161 selects GET NEXT; on the v3 path each binding becomes its own request.
     */
    public static SnmpResponse getNext(VarBindList vbList, SnmpPeer peer)
    {
        SnmpResponse response = sendRequest(vbList, peer, 161);
        return response;
    }

    public static SnmpResponse getNext(VarBind vb, SnmpPeer peer)
    {
        VarBindList vbList = new VarBindList();
        vbList.addVarBind(vb);
        SnmpResponse response = getNext(vbList, peer);
        return response;
    }

    /**
     * Code 163 selects SET. For a v1 peer it switches to the write community, and for a v3 peer it
     * converts each value to an SNMP4J variable first.
     */
    public static SnmpResponse set(VarBindList vbList, SnmpPeer peer)
    {
        SnmpResponse response = sendRequest(vbList, peer, 163);
        return response;
    }

    public static SnmpResponse set(VarBind vb, SnmpPeer peer)
    {
        VarBindList vbList = new VarBindList();
        vbList.addVarBind(vb);
        SnmpResponse response = set(vbList, peer);
        return response;
    }

    // nRequestType: 160 = GET, 161 = GET NEXT, 163 = SET
    private static SnmpResponse sendRequest(VarBindList vbList, SnmpPeer peer, int nRequestType)
    {
        // Only an explicit v3 setting on the peer takes this branch; SnmpPeer starts at v1, so an
        // unconfigured peer uses community strings.
        if (SnmpPeer.enumSNMPversion.v3 == peer.getSnmpVersion())
        {
            Trace.logInfo("SnmpHelper:sendRequest", "Executing SNMPv3 request.");
            SnmpResponse ret = makeSNMPv3Request(vbList, peer, nRequestType);
            return ret;
        }
        else
        {
            // SNMP v1
        
            String szCommunity = peer.getCommunity();
            // SET uses the write community, which SnmpPeer falls back to the read community when
            // none was set.
            if (nRequestType == 163)
            {
                szCommunity = peer.getWriteCommunity();
            }
    
            // All bindings travel in one request here, unlike the v3 path, which sends them one at
            // a time.
            SnmpRequest request =
                    new SnmpRequest(vbList, peer.getAddress(), szCommunity, nRequestType,
                    peer.getTimeout(), peer.getRetryCount());
    
            // When the request fails the returned list is null, yet the request's error status and
            // index are still passed on so callers can see why.
            boolean bResult = ThreadSnmpService.getInstance().request(request);
            VarBindList vbListReturned = null;
            if (bResult)
            {
                vbListReturned = request.getVarBindList();
            }
            SnmpResponse response =
                    new SnmpResponse(vbListReturned, request.getErrorStatus(), request.getErrorIndex());
            return response;
        }
    }
    
    // Provides SNMPv3 support
    private static SnmpResponse makeSNMPv3Request(VarBindList vbList, SnmpPeer peer, int nRequestType)
    {
        //SNMPv3 
        int pduType = PDU.GET;
        // Translates the numeric codes into SNMP4J PDU type constants. The default case is reached
        // only if a code other than 160, 161 or 163 is passed; it answers with GENERR and no
        // bindings before anything is sent.
        switch (nRequestType)
        {
            case 160:
            {
                
                pduType = PDU.GET;
                break;
            }
            case 161:
            {
                pduType = PDU.GETNEXT;
                break;
            }
            case 163:
            {
                pduType = PDU.SET;
                break;
            }
            default:
            {
                Trace.logError("SnmpHelper:makeSNMPv3Request", "Unsupported request type.");
                VarBindList vbListReturned = null;
                SnmpResponse response =
                            new SnmpResponse(vbListReturned, SnmpErrorStatus.GENERR, 0);
                return response;
            }
        }
        
        // Make a provider without community or oid which are not relevant for SNMPv3.
        // It will be set latter as soon as we get inside the while loop.
        SNMPv3Provider provider = new SNMPv3Provider();
        // One target object is reused for every binding: its address and security settings are set
        // once here, and only its OID changes inside the loop.
        SNMPv3SecureTargetAddress secureTargetAddress = new SNMPv3SecureTargetAddress("", "");
        secureTargetAddress.setIp(peer.getAddress().getHostAddress());
        secureTargetAddress.setPduType(pduType);
        // The level is fixed at AUTH_PRIV; the peer's v3SecurityLevel is not read here.
        secureTargetAddress.setSecureLevel(SecurityLevel.AUTH_PRIV);
        secureTargetAddress.setUserName(peer.getV3UserName());
        secureTargetAddress.setSecurityName(peer.getV3SecurityName());
        secureTargetAddress.setAuthPassword(peer.getV3AuthPassword());
        secureTargetAddress.setPrivPassword(peer.getV3PrivPassword());
        // The enum names become the strings that getAuthID and getPrivDESID match, so MD5, SHA,
        // AES and DES line up with those comparisons.
        secureTargetAddress.setAuthType(peer.getV3AuthType().toString());
        secureTargetAddress.setPrivDES(peer.getV3PrivType().toString());
        // The peer's int timeout widens to long, and together with the retry count it replaces the
        // target's defaults of 4000 ms and 2 retries.
        secureTargetAddress.setTimeoutMs(peer.getTimeout());
        secureTargetAddress.setRetries(peer.getRetryCount());
        VarBindList vblToReturn = new VarBindList();
        Enumeration eVarbinds = vbList.varbinds();
        // These carry the latest failure across iterations and stay NOERROR and 0 if every binding
        // succeeds.
        int snmpErrorStatusRet = SnmpErrorStatus.NOERROR;
        int errorIndexRet = 0;
        int nVarbindIndex = 0;
        while (eVarbinds.hasMoreElements())
        {
            // The index is incremented before any work, so it is 1-based: a failure on the first
            // binding is reported as 1.
            nVarbindIndex++;
            try
            {
                VarBind varbind  = (VarBind)eVarbinds.nextElement();
                
                // The binding's name becomes the target's OID for this iteration's request.
                secureTargetAddress.setOid(varbind.getOidName().getStringValue());
                
                // for set request only
                Object o = null;
                org.snmp4j.smi.VariableBinding varBind = null;
                // varBind stays null for GET and GET NEXT; only SET builds an SNMP4J binding that
                // carries a value.
                if (pduType == PDU.SET)
                {
                    // Each case converts the value to the SNMP4J type named in its case comment; a
                    // wrong-syntax exception is logged and leaves o null.
                    int syntax = varbind.getSyntax(); 
                    switch (syntax)
                    {
                        case 65: // Counter32
                        {
                            try
                            {
                                o = new Counter32(varbind.getUnsignedValue()); 
                            }
                            catch (ExceptionVarBindIncompatibleSyntax ex)
                            {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                            }
                            break;
                        }
                        case 66: // Gauge32
                        {
                            try
                            {
                                o = new Gauge32(varbind.getUnsignedValue()); 
                            }
                            catch (ExceptionVarBindIncompatibleSyntax ex)
                            {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                            }
                            break;
                        }
                        case 2: // Integer
                        {
                            try
                            {
                                o = new Integer32(varbind.getIntegerValue()); 
                            }
                            catch (ExceptionVarBindIncompatibleSyntax ex)
                            {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                            }
                            break;
                        }
                        case 64: // IpAddress
                        {
                            try
                            {
                                o = new IpAddress(varbind.getIpAddressValue().getInetAddress()); 
                            }
                            catch (ExceptionVarBindIncompatibleSyntax ex)
                            {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                            }
                            break;
                        }
                        case 5: // Null
                        {
                            // Null needs no value from the binding, so this is the one SET case
                            // that cannot leave o null.
                            o = new Null();
                            break;
                        }
                        case 6: // OID
                        {
                            try
                            {
                                o = new OID(varbind.getOidValue()); 
                            }
                            catch (ExceptionVarBindIncompatibleSyntax ex)
                            {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                            }
                            break;
                        }
                        case 4: // OctetString
                        {
                            try
                            {
                                o = new OctetString(varbind.getOctetStringValue()); 
                            }
                            catch (ExceptionVarBindIncompatibleSyntax ex)
                            {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                            }
                            break;
                        }
                        case 67: // TimeTicks
                        {
                            try
                            {
                                o = new TimeTicks(varbind.getUnsignedValue()); 
                            }
                            catch (ExceptionVarBindIncompatibleSyntax ex)
                            {
                                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                            }
                            break;
                        }        
                    }
                
                    // A failed conversion, or a syntax with no case above, skips this binding
                    // without sending anything, records GENERR at its position and moves on to the
                    // next binding.
                    if (o == null)
                    {
                        snmpErrorStatusRet = SnmpErrorStatus.GENERR;
                        errorIndexRet = nVarbindIndex;
                        continue;
                    }
                    // The name string is rebuilt as an SNMP4J OID for the outgoing binding.
                    OID oid = new OID(varbind.getOidName().getStringValue());
                    varBind = new org.snmp4j.smi.VariableBinding(oid, (Variable)o);                
                }
                
                // Sends one request per binding; for SET the value travels in varBind, otherwise
                // varBind is null.
                ResponseEvent responseEvent = provider.sentEvent(secureTargetAddress, varBind);
                PDU responsePDU = responseEvent.getResponse();
                // A null response PDU ends the whole call at once with TIMEOUT and a null list, so
                // bindings already collected are not returned and later ones are never sent.
                if (null != responsePDU)
                {
                    int errorStatus = responsePDU.getErrorStatus();
                    // A nonzero index from the agent is replaced by nVarbindIndex, and a zero
                    // index stays zero.
                    int errorIndex  = (responsePDU.getErrorIndex() == 0) ? 0 : nVarbindIndex;
                    // Codes 1-6 and other nonzero codes pass through, -1 becomes 100, and 13
                    // becomes 101. Code 0 leaves the earlier values, so the last failing varbind
                    // wins and a later success does not clear it.
                    switch(errorStatus)
                    {
                        case -1:
                            snmpErrorStatusRet = SnmpErrorStatus.TIMEOUT;
                            // The index counts within vbList, so a failure on the third
                            // varbind reports 3.
                            errorIndexRet = errorIndex;
                            break;
                        case PDU.tooBig:
                            snmpErrorStatusRet = SnmpErrorStatus.TOOBIG;
                            errorIndexRet = errorIndex;
                            break;
                        case PDU.noSuchName:
                            snmpErrorStatusRet = SnmpErrorStatus.NOSUCHNAME;
                            errorIndexRet = errorIndex;
                            break;
                        case PDU.badValue:
                            snmpErrorStatusRet = SnmpErrorStatus.BADVALUE;
                            errorIndexRet = errorIndex;
                            break;
                        case PDU.readOnly:
                            snmpErrorStatusRet = SnmpErrorStatus.READONLY;
                            errorIndexRet = errorIndex;
                            break;
                        case PDU.genErr:
                            snmpErrorStatusRet = SnmpErrorStatus.GENERR;
                            errorIndexRet = errorIndex;
                            break;
                        case PDU.noAccess:
                            snmpErrorStatusRet = SnmpErrorStatus.NOACCESS;
                            errorIndexRet = errorIndex;
                            break;
                        case PDU.resourceUnavailable:
                            snmpErrorStatusRet = SnmpErrorStatus.NORESOURCE;
                            errorIndexRet = errorIndex;
                            break;
                        default:
                            if (errorStatus != 0)
                            {
                                snmpErrorStatusRet = errorStatus;
                                errorIndexRet = errorIndex;
                            }
                            break;
                    }
                    
                    // Every binding in the response is converted and appended to the list that is
                    // returned.
                    Vector<? extends org.snmp4j.smi.VariableBinding> varBindings = responsePDU.getVariableBindings();
                    Enumeration<? extends org.snmp4j.smi.VariableBinding> vbenum = varBindings.elements();
                                        
                    while(vbenum.hasMoreElements())
                    {
                        org.snmp4j.smi.VariableBinding element = vbenum.nextElement();
                        Variable variable = element.getVariable();
                        VarBind vbReturned = new VarBind();
                        // Each element takes its name from the response's first binding, not from
                        // the element itself.
                        vbReturned.setName(responsePDU.get(0).getOid().toDottedString());
                        // Each case reads the SNMP4J value and stores it in the package VarBind;
                        // the unsigned types pass their syntax code so that Counter32, Gauge32 and
                        // TimeTicks stay distinct.
                        int type = variable.getSyntax();
                        switch(type)
                        {
                            case 65: // Counter32
                            {
                                Counter32 counter32 = (Counter32)variable; 
                                try
                                {
                                    long count = counter32.toLong();
                                    vbReturned.setUnsignedValue(count, 65);
                                }
                                catch (ExceptionVarBindInvalidSyntax ex)
                                {
                                    Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                                }
                                break;
                            }
                            case 66: // Gauge32
                            {
                                // The Gauge32 value is read through its UnsignedInteger32
                                // superclass.
                                UnsignedInteger32 uint32 = (UnsignedInteger32)variable; 
                                try
                                {
                                    long count = uint32.toLong();
                                    vbReturned.setUnsignedValue(count, 66);
                                }
                                catch (ExceptionVarBindInvalidSyntax ex)
                                {
                                    Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                                }
                                break;
                            }
                            case 2: // Integer
                            {
                                Integer32 i32 = (Integer32)variable;
                                int int32 = i32.toInt();
                                vbReturned.setIntegerValue(int32);
                                break;
                            }
                            case 64: // IpAddress
                            {
                                IpAddress ipa = (IpAddress)variable;
                                String hostAddress = ipa.getInetAddress().getHostAddress();
                                // The SNMP4J address is rebuilt as this library's IpAddress from
                                // its textual host form.
                                com.valtarex.lib.net.IpAddress aipa = new com.valtarex.lib.net.IpAddress(hostAddress);
                                vbReturned.setIpAddressValue(aipa);
                                break;
                            }
                            case 5: // Null
                            {
                                vbReturned.setNullValue();
                                break;
                            }
                            case 6: // OID
                            {
                                OID ov = (OID)variable;
                                int[] aint = ov.toIntArray();
                                vbReturned.setOidValue(aint);
                                break;
                            }
                            case 4: // OctetString
                            {
                                OctetString os = (OctetString)variable;
                                byte[] osba = os.getValue();
                                vbReturned.setOctetStringValue(osba);
                                break;
                            }
                             case 67: // TimeTicks
                             {
                                 TimeTicks timeTicks = (TimeTicks)variable;
                                 try
                                 {
                                     long count = timeTicks.toLong();
                                     vbReturned.setUnsignedValue(count, 67);
                                 }
                                 catch (ExceptionVarBindInvalidSyntax ex)
                                 {
                                     Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                                 }
                                 break;
                             }
                             // Any other syntax is stored as a null value, so the binding is still
                             // returned instead of failing the call.
                             default:
                             {
                                 vbReturned.setNullValue();
                             }
                             break;
                        }
                        // The binding is appended even when a conversion above threw and left it
                        // without a value.
                        vblToReturn.addVarBind(vbReturned);
                    }
                }
                else
                {
                    SnmpResponse response =
                            new SnmpResponse(null, SnmpErrorStatus.TIMEOUT, 0);
                    return response;                    
                }
            }
            catch (ExceptionNoValue | IOException | ExceptionInvalidArgument
                   | com.valtarex.protocols.snmp.ExceptionUnknownMibName ex)
            {
                Trace.logError("SnmpHelper:makeSNMPv3Request", ex.getMessage());
                snmpErrorStatusRet = SnmpErrorStatus.GENERR;
                errorIndexRet = nVarbindIndex;
            }
        }
        // The list can be shorter than the request when SET bindings were skipped or exceptions
        // occurred; the status and index describe the last failure seen.
        SnmpResponse response =
                new SnmpResponse(vblToReturn, snmpErrorStatusRet, errorIndexRet);
        return response;        
    }
}
