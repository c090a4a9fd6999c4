/*
 * Describes one SNMP request target: transport protocol, IP, port, version string, community, the
 * OIDs to query, PDU type, retry count and timeout. Each constructor first fills defaults from a
 * static string table and then overwrites them with the arguments it receives, so fields it is not
 * given keep their table value. Every constructor sets the PDU type to GET. The provider turns
 * protocol, IP and port into an address string and reads the version, community and OIDs when it
 * builds a target and a PDU.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;

import org.snmp4j.PDU;

public class SNMPv3TargetAddress {
    
    /**
     * Protected so that the secure subclass can set it after calling super.
     */
    protected int pduType;

    String protocol;

    String ip;

    String port;

    String snmpVersion;

    /**
     * Every constructor replaces this empty list with the caller's list by reference, so addOid
     * appends to the caller's own list, and a null argument leaves the field null.
     */
    ArrayList<String> oid = new ArrayList<String>();

    String community;
    
    /**
     * These two fields reach only the provider's v3 UserTarget; community targets there use a
     * fixed 2 retries and 2000 ms.
     */
    private int retries = 2;
    
    private long timeoutMs = 4000;

    public SNMPv3TargetAddress(String ip, ArrayList<String> oid) {
        // The default community, protocol, port and version all come from table entries, because
        // this constructor takes only the IP and the OIDs.
        protocol = strings[20];
        port = strings[21];
        snmpVersion = strings[22];
        community = strings[19];
        pduType = PDU.GET;
        this.ip = ip;
        this.oid = oid;
    }

    public SNMPv3TargetAddress(String protocol, String ip, ArrayList<String> oid) {
        // The protocol default is overwritten at once by the argument, while port, version and
        // community keep their table values.
        this.protocol = strings[0];
        port = strings[3];
        snmpVersion = strings[1];
        community = strings[2];
        pduType = PDU.GET;
        this.protocol = protocol;
        this.ip = ip;
        this.oid = oid;
    }

    public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, ArrayList<String> oid) {
        // Only the community keeps its table value; protocol, port and version are replaced by the
        // arguments.
        this.protocol = strings[11];
        this.port = strings[9];
        this.snmpVersion = strings[8];
        community = strings[10];
        pduType = PDU.GET;
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oid;
    }

    public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, ArrayList<String> oid, String comunity) {
        // All table defaults here are replaced by the arguments, including the community.
        this.protocol = strings[5];
        this.port = strings[7];
        this.snmpVersion = strings[4];
        this.community = strings[6];
        pduType = PDU.GET;
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oid;
        this.community = comunity;
    }

    public SNMPv3TargetAddress(String protocol, String ip, String snmpVersion, ArrayList<String> oid) {
        // Port and community keep their table defaults, while protocol and version come from the
        // arguments.
        this.protocol = strings[16];
        port = strings[18];
        this.snmpVersion = strings[17];
        community = strings[15];
        pduType = PDU.GET;
        this.protocol = protocol;
        this.ip = ip;
        this.snmpVersion = snmpVersion;
        this.oid = oid;
    }

    public ArrayList<String> getOid() {
        return oid;
    }

    public void setOid(ArrayList<String> oid) {
        this.oid = oid;
    }

    public void addOid(String oid) {
        // Appends to whichever list is held, which may be the caller's; throws
        // NullPointerException if the list was set to null.
        this.oid.add(oid);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getSnmpVersion() {
        return snmpVersion;
    }

    public void setSnmpVersion(String snmpVersion) {
        this.snmpVersion = snmpVersion;
    }

    public String getComunity() {
        return community;
    }

    public void setComunity(String comunity) {
        this.community = comunity;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Joins three labelled parts taken from the table: protocol, IP and port; OIDs, version
        // and community are left out.
        sb.append(strings[12] + protocol);
        sb.append(strings[14] + ip);
        sb.append(strings[13] + port);

        return sb.toString();
    }

    public int getPduType() {
        return pduType;
    }

    public void setPduType(int pduType) {
        this.pduType = pduType;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * Twenty-three entries built once at class load, read by the constructors and by toString at
     * fixed indexes.
     */
    private static final String[] strings;
    static {
        String[] tmp1 = new String[23];
        tmp1[0] = decodeString(decodeChars(""));
        tmp1[1] = decodeString(decodeChars(""));
        tmp1[2] = decodeString(decodeChars(""));
        tmp1[3] = decodeString(decodeChars(""));
        tmp1[4] = decodeString(decodeChars(""));
        tmp1[5] = decodeString(decodeChars(""));
        tmp1[6] = decodeString(decodeChars(""));
        tmp1[7] = decodeString(decodeChars(""));
        tmp1[8] = decodeString(decodeChars(""));
        tmp1[9] = decodeString(decodeChars(""));
        tmp1[10] = decodeString(decodeChars(""));
        tmp1[11] = decodeString(decodeChars(""));
        tmp1[12] = decodeString(decodeChars(""));
        tmp1[13] = decodeString(decodeChars(""));
        tmp1[14] = decodeString(decodeChars(""));
        tmp1[15] = decodeString(decodeChars(""));
        tmp1[16] = decodeString(decodeChars(""));
        tmp1[17] = decodeString(decodeChars(""));
        tmp1[18] = decodeString(decodeChars(""));
        tmp1[19] = decodeString(decodeChars(""));
        tmp1[20] = decodeString(decodeChars(""));
        tmp1[21] = decodeString(decodeChars(""));
        tmp1[22] = decodeString(decodeChars(""));
        strings = tmp1;
    }

    // Decodes the obfuscated string constants: first step for one-character strings
    private static char[] decodeChars(String s) {
        // A one-character input is XORed with 0x2a before the positional pass in decodeString.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // Decodes the obfuscated string constants: cyclic XOR over all characters
    private static String decodeString(char[] chars) {
        // The key depends on the index mod 5; index 9 gives 9 % 5 = 4, which takes the default
        // branch and key 42.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
