/*
 * Sends one SNMP request to a device over UDP and returns the library's response event. It picks
 * community-based (v1/v2c) or user-based v3 security from the target address's version string.
 * sentEvent drives the flow: it builds an address string, then createTarget opens a new Snmp
 * session in the shared snmp field, registering a USM user for v3. sendPdu fills a PDU with either
 * the given bindings (SET) or the address's OIDs and sends it through that session, so
 * createTarget must run first. disconnect then closes the session in a finally block. Fixed text
 * such as version names, default protocol and port, and log and error labels comes from a static
 * table built by decodeString at class load.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.TransportMapping;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPv3Provider
{
    
    private final static OID wrongDigestsOid = new OID(SnmpConstants.usmStatsWrongDigests);
    
    private final static OID unknownUserNamesOid = new OID(SnmpConstants.usmStatsUnknownUserNames);
 
    private final static OID unsupportedSecLevelsOid = new OID(SnmpConstants.usmStatsUnsupportedSecLevels);
    
    /**
     * Session shared by createTarget (which replaces it on each call), sendPdu (which sends
     * through it) and disconnect (which closes it).
     */
    private Snmp snmp = null;
    
    /**
     * Held only for callers through the getter and setter; sentEvent works on its own parameter,
     * not this field.
     */
    private SNMPv3TargetAddress targetAddress;
    
    /**
     * Compared case-insensitively in createTarget to decide whether the USM path is taken.
     */
    public final static String SNMP_VERSION3 = decodeString(encodeChars(""));

    public SNMPv3TargetAddress getTargetAddress()
    {
        return targetAddress;
    }

    public void setTargetAddress(SNMPv3TargetAddress snmpTargetAddress)
    {
        this.targetAddress = snmpTargetAddress;
    }

    public ResponseEvent sentEvent(SNMPv3TargetAddress targetAddress, List<VariableBinding> variableBindings)
            throws IOException
    {
        String uri = buildAddressString(targetAddress);
        Target target = null;

        try
        {
            // Opens the socket and session as a side effect, so the finally block must close them
            // even if sending throws.
            target = createTarget(uri, targetAddress);

            ResponseEvent responseEvent = sendPdu(targetAddress.getOid(), target, targetAddress.getPduType(), variableBindings);

            return responseEvent;
        }
        finally
        {
            // each call opens its own session: close its UDP socket and listener
            disconnect();
        }
    }

    private Target createTarget(String uri, SNMPv3TargetAddress targetAddress)
            throws IOException
    {
        Target target;
        Address targetAddress2 = GenericAddress.parse(uri);
        TransportMapping transport = new DefaultUdpTransportMapping();

        snmp = new Snmp(transport);

        // Any other version string falls to the community path, where unknown names throw
        // UnsupportedOperationException.
        if(targetAddress.getSnmpVersion().equalsIgnoreCase(SNMP_VERSION3))
        {
            // Gives the session a USM with a newly created local engine ID and engine boots of 0,
            // and registers it with the v3 message processing model; without it, v3 messages could
            // not be secured or checked.
            USM usm = new USM(SecurityProtocols.getInstance(),
                    new OctetString(MPv3.createLocalEngineID()), 0);
            ((MPv3) snmp.getMessageProcessingModel(MPv3.ID)).setSecurityModels(new SecurityModels().addSecurityModel(usm));

            // Precondition: a v3 address must be an SNMPv3SecureTargetAddress, otherwise this cast
            // throws ClassCastException.
            SNMPv3SecureTargetAddress targetAddrSec = (SNMPv3SecureTargetAddress) targetAddress;
            UsmUser user = createUsmUser(targetAddrSec);
            usm.addUser(new OctetString(targetAddrSec.getUserName()), user);

            target = createUserTarget(targetAddress2, targetAddrSec);

        }
        else
        {
            target = createCommunityTarget(targetAddress2, targetAddress.getSnmpVersion(),
                    targetAddress.getComunity());
        }
        // Listening starts only after the target is ready; without it the transport would not
        // receive the response to the request.
        transport.listen();
        return target;
    }

    private UsmUser createUsmUser(SNMPv3SecureTargetAddress targetAddrSec)
    {
        UsmUser usm = null;

        // Level 1 builds a user with no authentication or privacy, and level 2 builds one with
        // authentication only. Every other value, for example 3 but also 0, takes the last branch,
        // which sets both authentication and privacy protocols and passwords.
        if(1 == targetAddrSec.getSecureLevel())
        {
            usm = new UsmUser(new OctetString(targetAddrSec.getSecurityName()), null, null, null, null);
        }
        else if(2 == targetAddrSec.getSecureLevel())
        {
            usm = new UsmUser(new OctetString(targetAddrSec.getSecurityName()),
                    targetAddrSec.getAuthID(), new OctetString(targetAddrSec.getAuthPassword()),
                    null, null);

        }
        else
        {
            usm = new UsmUser(new OctetString(targetAddrSec.getSecurityName()),
                    targetAddrSec.getAuthID(), new OctetString(targetAddrSec.getAuthPassword()),
                    targetAddrSec.getPrivDESID(), new OctetString(targetAddrSec.getPrivPassword()));
        }

        return usm;
    }

    public void disconnect()
    {
        if(null != snmp)
        {
            try
            {
                // Closes the session together with the transport it was built on.
                snmp.close();
            }
            catch (IOException e)
            {
                // A close failure is logged under the first table entry and swallowed, so the
                // finally block in sentEvent never replaces the send result with this error.
                Trace.logError(strings[0], e.getMessage());
            }
        }
    }
    
    private String buildAddressString(SNMPv3TargetAddress targetAddress)
    {
        String protocol = null;
        String port = null;
        // Protocol and port each fall back to a table default when null or empty, then are joined
        // around the IP.
        if((null != targetAddress.getProtocol()) && !("".equals(targetAddress.getProtocol())))
        {
            protocol = targetAddress.getProtocol();
        }
        else
        {
            protocol = strings[7];
        }
        if((null != targetAddress.getPort()) && !("".equals(targetAddress.getPort())))
        {
            port = targetAddress.getPort();
        }
        else
        {
            port = strings[6];
        }
        String address =protocol + "" + targetAddress.getIp() + "" + port;
        return address;
    }

    private ResponseEvent sendPdu(ArrayList<String> oidList, Target target, int pduType,
            List<VariableBinding> variableBindings)
            throws IOException
    {
        // Only a non-null target is sent; callers get null instead of an event.
        if(null == target)
        {
            return null;
        }

        PDU pdu = null;
        // A v3 target needs a ScopedPDU to carry context; v1 and v2c use a plain PDU.
        if(SnmpConstants.version3 == target.getVersion())
        {
            pdu = new ScopedPDU();
        }
        else
        {
            pdu = new PDU();
        }
        pdu.setType(pduType);
        
        // SET sends only the caller's bindings and ignores oidList; every other type sends the
        // OIDs instead.
        if(pduType == PDU.SET)
        {
            // assign the variables
            pdu.addAll(variableBindings);
            
            return snmp.send(pdu, target);
        }

        // add all the oids to the pdu
        for(String oidName : oidList)
        {
            // Each binding carries only the OID and no value, which is how read requests name the
            // variables to fetch.
            pdu.add(new VariableBinding(new OID(oidName)));
        }
        
        return snmp.send(pdu, target);
    }

    /**
     * Creates an SNMPv1 or SNMPv2c community target based on the SNMP version (SNMPv1 or SNMPv2c)
     * and the community string.
     * 
     * @param address
     *            - the target address
     * @param version
     *            - SNMP version
     * @param community
     *            - communty string
     * @return CommunityTarget
     */
    private CommunityTarget createCommunityTarget(Address address, String version,
            String community)
    {
        CommunityTarget target = new CommunityTarget();
        target.setCommunity(new OctetString(community));
        target.setAddress(address);
        // Fixed to 2 retries with a 2000 ms timeout, unlike v3 targets, which take both from the
        // address.
        target.setRetries(2);
        target.setTimeout(2000);
        // One table name maps to v1, three others all map to v2c, and anything else throws with a
        // table prefix followed by the given version.
        if(version.equalsIgnoreCase(strings[3]))
        {
            target.setVersion(SnmpConstants.version1);
        }
        else if(version.equalsIgnoreCase(strings[5]))
        {
            target.setVersion(SnmpConstants.version2c);
        }
        else if(version.equalsIgnoreCase(strings[4]))
        {
            target.setVersion(SnmpConstants.version2c);
        }
        else if(version.equalsIgnoreCase(strings[2]))
        {
            target.setVersion(SnmpConstants.version2c);
        }
        else
        {
            throw new UnsupportedOperationException(strings[1] + version);
        }

        return target;
    }

    /**
     * Creates an SNMPv3 user target from the secure target address's security level,
     * security name, retries and timeout.
     * 
     * @param address the target address
     * @param targetAddress the SNMPv3 secure target address
     * 
     * @return Target
     */
    private Target createUserTarget(Address address, SNMPv3SecureTargetAddress targetAddress)
    {
        UserTarget target = new UserTarget();
        target.setVersion(SnmpConstants.version3);
        // The same integer tested in createUsmUser, so the target's level and the registered
        // user's protocols agree.
        target.setSecurityLevel(targetAddress.getSecureLevel());
        target.setSecurityName(new OctetString(targetAddress.getSecurityName()));
        target.setRetries(targetAddress.getRetries());
        target.setTimeout(targetAddress.getTimeoutMs());
        target.setAddress(address);

        return target;
    }

    /*
     * Turn the string into a character array. A single character gets an extra XOR.
     */
    private static char[] encodeChars(String instr)
    {
        char[] out = instr.toCharArray();
        
        if(out.length < 2) out[0]^=20;
        
        return out;
    }
    
    /*
     * XOR each character with a five-key cycle, in place, and intern the result.
     */
    private static String decodeString(char[] str)
    {
        char[] out = str;
        int len = str.length;
        // The key cycles by index modulo 5; for example, index 7 gives 7 % 5 = 2 and is XORed with
        // 127. XOR undoes itself, so applying the same cycle twice restores the input.
        for(int x = 0; x<len; x++)
        {
            switch(x%5)
            {
                case 0: out[x]^=26; break;
                case 1: out[x]^=58; break;
                case 2: out[x]^=127; break;
                case 3: out[x]^=89; break;
                default: out[x]^=20; break;
            }
        }
        // The caller's array is changed in place, because out aliases str. intern returns one
        // shared instance for equal text.
        return new String(out).intern();
    }
    
    /**
     * Indexes used by the class: 0 as the log label, 1 as the error prefix, 2 to 5 as version
     * names, 6 as the default port and 7 as the default protocol.
     */
    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };
}
