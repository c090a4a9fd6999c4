/*
 * Holds the SNMPv3 security settings for one target: user and security names, passwords,
 * authentication and privacy types, and a numeric security level. The IP address, OID list and PDU
 * type come from the base target class. getAuthID and getPrivDESID turn the stored type strings
 * into SNMP4J algorithm OIDs, unless an OID was set directly with setAuthID or setPrivDESID.
 * setSecurityLevel turns a level name into 1, 2 or 3. A static string table, built once at class
 * load, supplies the default values and the names that the type and level strings are compared
 * against.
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

public class SNMPv3SecureTargetAddress extends SNMPv3TargetAddress
{
    /**
     * Starts at 1, the same value setSecurityLevel stores for its first accepted name; the plain
     * setter takes any int without checking it.
     */
    private int           secureLevel    = 1;

    private String        securityName;
    private String        userName;
    private String        authPassword;
    private String        privPassword;
    private String        authType       = strings[5];
    private String        privType;
    /**
     * Stays null until setAuthID is called; while it is null, getAuthID works out the OID from
     * authType on every call.
     */
    private OID           authId;
    private OID           privDesId;
    /**
     * getSnmpVersion and setSnmpVersion are overridden to use this field, so calls through them
     * never read or write the base class's snmpVersion field.
     */
    private String        snmpVersion2   = strings[7];
    private static final String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    /**
     * Creats new SNMPSecureTarget object
     * 
     * @param ip
     * @param oids
     */
    public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oids)
    {
        super(ip, oids);
    }

    /**
     * Creats new SNMPSecureTarget object
     * 
     * @param ip
     * @param oids
     */
    public SNMPv3SecureTargetAddress(String ip, ArrayList<String> oids, int pduType, int secureLevel, String userName, String securityName, String authPassword, String privPassword, String authType, String privDes)
    {
        super(ip, oids);
        // pduType is a protected field of the base class, so this replaces the base default
        // directly.
        this.pduType = pduType;
        this.secureLevel = secureLevel;
        this.userName = userName;
        this.securityName = securityName;
        this.authPassword = authPassword;
        this.privPassword = privPassword;
        this.authType = authType;
        this.privType = privDes;
    }

    @Override
    public String getSnmpVersion()
    {
        return snmpVersion2;
    }

    @Override
    public void setSnmpVersion(String snmpVersion)
    {
        this.snmpVersion2 = snmpVersion;
    }

    public String getAuthType()
    {
        return authType;
    }

    public String getPrivDES()
    {
        return privType;
    }

    public void setPrivDES(String privType)
    {
        this.privType = privType;
    }

    public void setAuthType(String authType)
    {
        this.authType = authType;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    /**
     * Returns the secureLevel.
     * 
     * @return int
     */
    public int getSecureLevel()
    {
        return secureLevel;
    }

    /**
     * Sets the secureLevel.
     * 
     * @param secureLevel
     *            The secureLevel to set
     */
    public void setSecureLevel(int secureLevel)
    {
        this.secureLevel = secureLevel;
    }

    /**
     * Returns the securityName.
     * 
     * @return String
     */
    public String getSecurityName()
    {
        return securityName;
    }

    /**
     * Sets the securityName.
     * 
     * @param securityName
     *            The securityName to set
     */
    public void setSecurityName(String securityName)
    {
        this.securityName = securityName;
    }

    /**
     * Returns the authPassword.
     * 
     * @return String
     */
    public String getAuthPassword()
    {
        return authPassword;
    }

    /**
     * Sets the authPassword.
     * 
     * @param authPassword
     *            The authPassword to set
     */
    public void setAuthPassword(String authPassword)
    {
        this.authPassword = authPassword;
    }

    /**
     * Returns the privPassword.
     * 
     * @return String
     */
    public String getPrivPassword()
    {
        return privPassword;
    }

    /**
     * Sets the privPassword.
     * 
     * @param privPassword
     *            The privPassword to set
     */
    public void setPrivPassword(String privPassword)
    {
        this.privPassword = privPassword;
    }

    /**
     * An explicit authId always wins. Otherwise the constant is the receiver of equals, so a null
     * authType is not a problem. A null or unrecognised authType falls through to MD5, the same
     * result as the first named match, and only the other match gives SHA. The result is not
     * stored, so a later setAuthType changes what the next call returns.
     */
    public OID getAuthID()
    {
        if (null == authId)
        {
            OID val = null;
            if (strings[5].equals(authType))
            {
                val = AuthMD5.ID;
            }
            else if (strings[4].equals(authType))
            {
                val = AuthSHA.ID;
            }
            else
            {
                val = AuthMD5.ID;
            }
            return val;
        }
        return authId;
    }

    /**
     * An explicit privDesId wins. Otherwise privType is checked against the three AES values from
     * SnmpPeer's enum, and any other value, including null, gives DES, as the last named match
     * does.
     */
    public OID getPrivDESID()
    {
        if (null == privDesId)
        {
            OID val = null;
            if (SnmpPeer.enumSNMPv3PrivType.AES_128.getValue().equals(privType))
            {
                val = PrivAES128.ID;
            }
            else if (SnmpPeer.enumSNMPv3PrivType.AES_192.getValue().equals(privType))
            {
                val = PrivAES192.ID;
            }
            else if (SnmpPeer.enumSNMPv3PrivType.AES_256.getValue().equals(privType))
            {
                val = PrivAES256.ID;
            }
            else if (strings[6].equals(privType))
            {
                val = PrivDES.ID;
            }
            else
            {
                val = PrivDES.ID;
            }
            return val;
        }
        return privDesId;
    }

    public void setAuthID(OID authId)
    {
        this.authId = authId;
    }

    public void setPrivDESID(OID privDesId)
    {
        this.privDesId = privDesId;
    }

    /**
     * Names are compared without regard to case. For example, a value that matches strings[0] in
     * any mix of upper and lower case sets level 2. A null or unknown name throws, with the
     * rejected value added to the end of the message, so the current level stays as it was.
     */
    public void setSecurityLevel(String securityLevel)
    {
        if (strings[2].equalsIgnoreCase(securityLevel))
        {
            this.secureLevel = 1;
        }
        else if (strings[0].equalsIgnoreCase(securityLevel))
        {
            this.secureLevel = 2;
        }
        else if (strings[1].equalsIgnoreCase(securityLevel))
        {
            this.secureLevel = 3;
        }
        else
        {
            throw new UnsupportedOperationException(strings[3] + securityLevel);
        }
    }

    /**
     * Returns a new array that decode then changes in place, so the caller's String is never
     * altered.
     */
    private static char[] toChars(String s)
    {
        char c[] = s.toCharArray();
        if (c.length < 2)
            c[0] = (char) (c[0] ^ 0x28);
        return c;
    }

    /**
     * Reverses the XOR encoding of the string table, using a key that repeats every five characters.
     */
    private static String decode(char c[])
    {
        // The key repeats every five positions. For example, index 7 gives 7 % 5 = 2, so that
        // character is XORed with the third key.
        for (int i = 0, len = c.length; i < len; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 0x23;
                    break;
                case 1:
                    key = 0x68;
                    break;
                case 2:
                    key = 0x7b;
                    break;
                case 3:
                    key = 0x6a;
                    break;
                default:
                    key = 0x28;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        // Interning returns the shared pooled instance of the result, but callers still compare
        // with equals and equalsIgnoreCase, not with ==.
        return (new String(c)).intern();
    }
}
