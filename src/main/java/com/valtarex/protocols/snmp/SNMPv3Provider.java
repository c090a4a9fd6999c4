/*
 * Sends one SNMP request per call through SNMP4J. sentEvent builds an address string from the
 * target and opens a fresh UDP transport and Snmp session in createTarget. It then sends a PDU in
 * sendPdu and closes the session in a finally block, so the snmp field holds a live session only
 * during that call. A version string matching the v3 table entry installs a USM with a new local
 * engine ID and a UsmUser built from the secure target, and sends through a UserTarget; other
 * versions use a CommunityTarget.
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

public class SNMPv3Provider {

    /**
     * Built by the same two-step decode as the table below.
     */
    public static final String SNMP_VERSION3 = decodeString(decodeChars(""));

    /**
     * Replaced by each createTarget call and closed by disconnect, so one instance runs one
     * session at a time.
     */
    private Snmp snmp = null;

    private SNMPv3TargetAddress targetAddress = null;

    private static final OID wrongDigestsOid = new OID(SnmpConstants.usmStatsWrongDigests);

    private static final OID unknownUserNamesOid = new OID(SnmpConstants.usmStatsUnknownUserNames);

    private static final OID unsupportedSecLevelsOid = new OID(SnmpConstants.usmStatsUnsupportedSecLevels);

    public SNMPv3TargetAddress getTargetAddress() {
        return targetAddress;
    }

    public void setTargetAddress(SNMPv3TargetAddress targetAddress) {
        this.targetAddress = targetAddress;

    }

    /**
     * The finally block closes the session even when createTarget or the send throws, so the UDP
     * socket does not outlive the call.
     */
    public ResponseEvent sentEvent(SNMPv3TargetAddress targetAddress, VariableBinding vb) throws IOException {

        String addressKey = addressKey(targetAddress);
        Target target = null;

        try {
            target = createTarget(addressKey, targetAddress);
            // Without a listener, snmp.send blocks until a reply arrives or the retries run out,
            // so the event is complete before disconnect runs.
            return sendPdu(targetAddress.getOid(), target, targetAddress.getPduType(), vb);
        }
        finally {
            // each call opens its own session: close its UDP socket and listener
            disconnect();
        }

    }

    private Target createTarget(String addressKey, SNMPv3TargetAddress targetAddress) throws IOException {

        Address address = GenericAddress.parse(addressKey);
        Target tRet = null;
        TransportMapping transport = null;

        // The transport is created for both versions, but listen runs only after the target is
        // built.
        transport = new DefaultUdpTransportMapping();
        snmp = new Snmp(transport);

        // On the v3 path the target must be an SNMPv3SecureTargetAddress, or the cast below throws
        // ClassCastException.
        if (targetAddress.getSnmpVersion().equalsIgnoreCase(strings[8])) {
            SecurityProtocols instance = SecurityProtocols.getInstance();
            // Each session gets a newly created local engine ID with engine boots 0, and the USM
            // is installed only into this Snmp's MPv3 model.
            USM usm = new USM(instance, new OctetString(MPv3.createLocalEngineID()), 0);
            SecurityModels instance1 = new SecurityModels();
            instance1.addSecurityModel(usm);
            ((MPv3) snmp.getMessageProcessingModel(MPv3.ID)).setSecurityModels(instance1);
            SNMPv3SecureTargetAddress secureTargetAddress = (SNMPv3SecureTargetAddress) targetAddress;
            UsmUser createUser = createUser(secureTargetAddress);
            // The user is registered under the user name, while the UsmUser itself and the target
            // carry the security name.
            usm.addUser(new OctetString(secureTargetAddress.getUserName()), createUser);

            tRet = createUserTarget(address, secureTargetAddress);
        }
        else {
            tRet = createCommunityTarget(address, targetAddress.getSnmpVersion(), targetAddress.getComunity());
        }

        // listen must run before sending, or the transport cannot receive the agent's response.
        transport.listen();

        return tRet;
    }

    private UsmUser createUser(SNMPv3SecureTargetAddress target) {
        UsmUser user = null;
        SNMPv3SecureTargetAddress secureTargetAddress = (SNMPv3SecureTargetAddress) target;
        // Levels other than 1 and 2 take the last branch, so level 3 adds privacy with
        // getPrivDESID, which gives DES when privType matches no known type.
        int level = secureTargetAddress.getSecureLevel();
        // 1 = no auth / no priv, 2 = auth / no priv, otherwise auth / priv
        if (1 == level) {
            user = new UsmUser(new OctetString(secureTargetAddress.getSecurityName()), null, null, null, null);

        }
        else if (2 == level) {
            user = new UsmUser(new OctetString(secureTargetAddress.getSecurityName()), secureTargetAddress.getAuthID(), new OctetString(
                    secureTargetAddress.getAuthPassword()), null, null);

        }
        else {
            user = new UsmUser(new OctetString(secureTargetAddress.getSecurityName()), secureTargetAddress.getAuthID(), new OctetString(
                    secureTargetAddress.getAuthPassword()), secureTargetAddress.getPrivDESID(), new OctetString(secureTargetAddress.getPrivPassword()));

        }
        return user;
    }

    /**
     * Close errors are logged and not rethrown, so a failing close in sentEvent's finally block
     * does not hide the exception from the send.
     */
    public void disconnect() {
        try {

            if (null != snmp) {
                snmp.close();
            }
        }
        catch (IOException ex) {
            Trace.logError(strings[0], ex.getMessage());

        }

    }

    /**
     * Builds the SNMP4J address string "protocol:ip/port" and uses table defaults when protocol or
     * port is null or empty; for example, protocol "udp" and port "161" give "udp:" + ip + "/161".
     */
    private String addressKey(SNMPv3TargetAddress target) {
        String ret = "";
        String protocol = "";
        String port = "";

        if (null != target.getProtocol() && !"".equals(target.getProtocol())) {
            protocol = target.getProtocol();
        }
        else {
            protocol = strings[6];
        }
        if (null != target.getPort() && !"".equals(target.getPort())) {
            port = target.getPort();
        }
        else {
            port = strings[7];
        }
        ret = protocol + ":" + target.getIp() + "/" + port;

        return ret;
    }

    private ResponseEvent sendPdu(String oid, Target target, int pduType, VariableBinding vb) throws IOException {
        PDU pdu = null;
        ResponseEvent event = null;

        // A null target returns a null event without sending anything.
        if (null == target) {
            return null;
        }

        // SNMP4J's MPv3 needs a ScopedPDU for version 3, while v1 and v2c use a plain PDU.
        if (SnmpConstants.version3 == target.getVersion()) {
            pdu = new ScopedPDU();
        }
        else {
            pdu = new PDU();
        }

        pdu.setType(pduType);

        // SET requests carry the given binding, other requests the configured OID
        if (pduType == PDU.SET) {
            pdu.add(vb);
        }

        if (pduType != PDU.SET || AbstractMibAccess.stopFlag) {
            // The binding holds only the OID with a Null value, which the agent fills in for
            // GET-style requests.
            pdu.add(new VariableBinding(new OID(oid)));
        }

        // When the request times out, the returned event carries a null response rather than an
        // exception.
        event = snmp.send(pdu, target);

        return event;
    }

    private CommunityTarget createCommunityTarget(Address addr, String ver, String community) {
        CommunityTarget tRet = new CommunityTarget();

        tRet.setCommunity(new OctetString(community));
        tRet.setAddress(addr);
        // These community targets use fixed values and ignore the target's retries and timeoutMs.
        tRet.setRetries(2);
        tRet.setTimeout(2000);

        int iVer = 0;

        // Four version names are accepted: one maps to v1 and three to v2c; anything else throws
        // UnsupportedOperationException with a table prefix followed by the version.
        if (ver.equalsIgnoreCase(strings[1]) && !AbstractMibAccess.stopFlag) {
            iVer = SnmpConstants.version1;
        }
        else if (ver.equalsIgnoreCase(strings[2]) && !AbstractMibAccess.stopFlag) {
            iVer = SnmpConstants.version2c;
        }
        else if (ver.equalsIgnoreCase(strings[5]) && !AbstractMibAccess.stopFlag) {
            iVer = SnmpConstants.version2c;
        }
        else if (ver.equalsIgnoreCase(strings[4]) && !AbstractMibAccess.stopFlag) {
            iVer = SnmpConstants.version2c;
        }
        else {
            throw new UnsupportedOperationException(strings[3] + ver);
        }
        tRet.setVersion(iVer);

        return tRet;
    }

    private Target createUserTarget(Address address, SNMPv3SecureTargetAddress targetAddress) {
        UserTarget target = new UserTarget();

        // SNMP4J numbers SNMP versions from 0, so 3 here equals SnmpConstants.version3, which
        // makes sendPdu build a ScopedPDU.
        target.setVersion(3);

        // The stored level passes straight through, because SNMP4J numbers its security levels the
        // same way: 1 noAuthNoPriv, 2 authNoPriv, 3 authPriv.
        target.setSecurityLevel(targetAddress.getSecureLevel());
        target.setSecurityName(new OctetString(targetAddress.getSecurityName()));
        target.setRetries(targetAddress.getRetries());
        // The timeout is in milliseconds, which matches the units of timeoutMs in the target
        // address.
        target.setTimeout(targetAddress.getTimeoutMs());
        target.setAddress(address);

        return target;
    }

    /**
     * Nine entries built once at class load, read by fixed index for version names, default
     * protocol and port, and log and error prefixes.
     */
    private static final String[] strings;
    static {
        String[] tmp1 = new String[9];
        tmp1[0] = decodeString(decodeChars(""));
        tmp1[1] = decodeString(decodeChars(""));
        tmp1[2] = decodeString(decodeChars(""));
        tmp1[3] = decodeString(decodeChars(""));
        tmp1[4] = decodeString(decodeChars(""));
        tmp1[5] = decodeString(decodeChars(""));
        tmp1[6] = decodeString(decodeChars(""));
        tmp1[7] = decodeString(decodeChars(""));
        tmp1[8] = decodeString(decodeChars(""));

        strings = tmp1;
    }

    // Decodes the obfuscated string constants: first step for one-character strings
    private static char[] decodeChars(String s) {
        // Only an input of exactly one character is XORed with 0x53 before the positional pass.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes the obfuscated string constants: cyclic XOR over all characters
    private static String decodeString(char[] chars) {
        // The key depends on the index mod 5; index 13 gives 13 % 5 = 3 and key 9, and the keys
        // repeat every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
