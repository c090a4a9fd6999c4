/*
 * Holds the SNMPv3 user-security settings for one target on top of the base address, and turns
 * stored auth and privacy type strings into SNMP4J protocol OIDs. The provider reads the level,
 * names and passwords when it builds a UsmUser and a UserTarget. It calls getAuthID and
 * getPrivDESID only for the levels that need them. An OID set through setAuthID or setPrivDESID
 * takes precedence over the type strings. Default version and auth type come from a static string
 * table that is built once when the class loads.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;

import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.PrivDES;
import org.snmp4j.smi.OID;

public class SNMPv3SecureTargetAddress extends SNMPv3TargetAddress {
    /**
     * Starts at 1, which the provider's createUser treats as no authentication and no privacy;
     * setSecurityLevel stores 1, 2 or 3.
     */
    private int secureLevel = 0x1;

    private String securityName;

    private String userName;

    private String authPassword;

    private String privPassword;

    private String authType;

    private String privType;

    /**
     * When non-null, getAuthID returns this as is and ignores authType.
     */
    private OID authOid;

    /**
     * When non-null, getPrivDESID returns this as is and ignores privType.
     */
    private OID privDesOid;
    
    /**
     * The overridden getSnmpVersion and setSnmpVersion use this field, so the snmpVersion that the
     * super constructor fills is not what these accessors return.
     */
    private String versionString;

    public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oid) {
        super(ip, oid);
        // privType stays null here, so getPrivDESID reaches its final branch and yields PrivDES.ID
        // until a type is set.
        authType = strings[8];
        versionString = strings[7];
    }

    public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oid, int pduType, int securityLevel, String userName, String securityName,
            String authPassword, String privPassword, String authType, String privType) {
        super(ip, oid);
        this.authType = strings[10];
        // versionString takes a table entry, while every other security setting comes from the
        // arguments.
        versionString = strings[9];        
        // pduType is protected in the base class, so it can be replaced after super has set it to
        // GET.
        this.pduType = pduType;
        this.secureLevel = securityLevel;
        this.userName = userName;
        this.securityName = securityName;
        this.authPassword = authPassword;
        this.privPassword = privPassword;
        this.authType = authType;
        this.privType = privType;
    }

    @Override
    public String getSnmpVersion() {
        return versionString;
    }

    @Override
    public void setSnmpVersion(String snmpVersion) {
        this.versionString = snmpVersion;
    }

    public String getAuthType() {
        return authType;
    }

    public String getPrivDES() {
        return privType;
    }

    public void setPrivDES(String privDES) {
        this.privType = privDES;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSecureLevel() {
        return secureLevel;
    }

    public void setSecureLevel(int secureLevel) {
        this.secureLevel = secureLevel;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getAuthPassword() {
        return authPassword;
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public String getPrivPassword() {
        return privPassword;
    }

    public void setPrivPassword(String privPassword) {
        this.privPassword = privPassword;
    }

    /**
     * Only a match with the SHA table entry yields AuthSHA.ID; the MD5 entry, any other value and
     * a null authType all yield AuthMD5.ID.
     */
    public OID getAuthID() {
        OID ret = null;
        if (null == authOid) {
            if (strings[5].equals(authType)) {
                ret = AuthMD5.ID;
            }
            else {
                if (strings[4].equals(authType)) {
                    ret = AuthSHA.ID;
                }
                else {
                    ret = AuthMD5.ID;
                }
            }
        }
        else {
            ret = authOid;
        }

        return ret;
    }

    public OID getPrivDESID() {
        OID ret = null;
        if (null == privDesOid) {
            // The three AES sizes are matched against SnmpPeer's enum values; any other value,
            // null included, falls through to PrivDES.ID, the same result as the explicit DES
            // entry.
            if (SnmpPeer.enumSNMPv3PrivType.AES_128.getValue().equals(this.privType)) {
                ret = PrivAES128.ID;
            }
            else if (SnmpPeer.enumSNMPv3PrivType.AES_192.getValue().equals(this.privType)) {
                ret = PrivAES192.ID;
            }
            else if (SnmpPeer.enumSNMPv3PrivType.AES_256.getValue().equals(this.privType)) {
                ret = PrivAES256.ID;
            }
            else if (strings[6].equals(this.privType)) {
                ret = PrivDES.ID;
            }
            else {
                ret = PrivDES.ID;
            }
        }
        else {
            ret = privDesOid;
        }
        
        return ret;
    }

    public void setAuthID(OID authOid) {

        this.authOid = authOid;
    }

    public void setPrivDESID(OID privDesOid) {

        this.privDesOid = privDesOid;
    }

    /**
     * Compares the name, ignoring case, with three table entries and stores 1, 2 or 3; a name
     * matching none reaches the UnsupportedOperationException, whose message is a table prefix
     * followed by the given name.
     */
    public void setSecurityLevel(String security) {
        if (strings[2].equalsIgnoreCase(security)) {
            secureLevel = 1;
            if (!AbstractMibAccess.stopFlag) return;
        }
        if (strings[3].equalsIgnoreCase(security)) {
            secureLevel = 2;
            if (!AbstractMibAccess.stopFlag) return;
        }
        if (strings[0].equalsIgnoreCase(security)) {
            secureLevel = 3;
            if (!AbstractMibAccess.stopFlag) return;
        }
        throw new UnsupportedOperationException(strings[1] + security);
    }
    
    /**
     * Filled once in the static initializer; code throughout the class reads fixed indexes, so
     * reordering entries changes which value each check uses.
     */
    private static final String[] strings;
    static {
        String[] tmp1 = new String[11];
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

        strings = tmp1;
    }

    // Decodes the obfuscated string constants: first step for one-character strings
    private static char[] decodeChars(String s) {
        // A one-character input is XORed with 0x31 here and then also goes through decodeString's
        // positional key.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // Decodes the obfuscated string constants: cyclic XOR over all characters
    private static String decodeString(char[] chars) {
        // Each character is XORed with a key chosen by its index mod 5, so the keys repeat every
        // five characters; index 7 gives 7 % 5 = 2 and key 21.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one instance, but callers still compare them with
        // equals or equalsIgnoreCase.
        return new String(chars).intern();
    }
}
