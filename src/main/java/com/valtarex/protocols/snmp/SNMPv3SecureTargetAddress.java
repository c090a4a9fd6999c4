/*
 * Holds the SNMPv3 credentials and security choices for one target, on top of the address, port
 * and OID kept by SNMPv3TargetAddress, and turns the string choices into SNMP4J security protocol
 * OIDs. Callers fill it through the long constructor or the setters. getAuthID and getPrivDESID
 * then resolve authType and privDES to protocol OIDs unless an explicit OID was set.
 * setSecurityLevel maps a level name onto the SNMP4J SecurityLevel constants. It keeps its own
 * version string, defaulting to v3, behind the overridden version accessors.
 */
package com.valtarex.protocols.snmp;

import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.OID;

public class SNMPv3SecureTargetAddress extends SNMPv3TargetAddress
{
    /**
     * Holds an SNMP4J SecurityLevel constant and starts at no authentication and no privacy until
     * the constructor, setSecureLevel or setSecurityLevel changes it.
     */
    private int 	        	secureLevel = SecurityLevel.NOAUTH_NOPRIV;
    private String 				securityName;
    private String				userName;
    private String 				authPassword;
    private String				privPassword;
    private String				authType = "MD5";                       // "MD5" or "SHA"
    private String				privDES;                                // "AES" or "DES"
    /**
     * Explicit protocol OIDs; while they are null, getAuthID and getPrivDESID derive the OID from
     * authType and privDES instead.
     */
    private OID 				authID;
    private OID   				privDESID;
    /**
     * Separate from the inherited version field: the overrides below read and write only this one,
     * so a new instance reports v3.
     */
    private String 				snmpVersion = "v3";

    public SNMPv3SecureTargetAddress(String ip, String oid)
    {
        super(ip, oid);
    }

    /**
     * Fills every security field at once; pduType is the inherited protected field, so this is the
     * only constructor in this class that sets the request type.
     */
    public SNMPv3SecureTargetAddress(String ip, String oid, int pduType, int secureLevel
            , String userName, String securityName, String authPassword, String privPassword
            , String authType, String privDES)
    {
        super(ip, oid);
        this.pduType = pduType;
        this.secureLevel = secureLevel;
        this.userName = userName;
        this.securityName = securityName;
        this.authPassword = authPassword;
        this.privPassword = privPassword;
        this.authType = authType;
        this.privDES = privDES;
    }

    @Override
    public String getSnmpVersion()
    {
        return snmpVersion;
    }

    @Override
    public void setSnmpVersion(String snmpVersion)
    {
        this.snmpVersion = snmpVersion;
    }

    public String getAuthType()
    {
        return authType;
    }

    public String getPrivDES()
    {
        return privDES;
    }

    public void setPrivDES(String privDES)
    {
        this.privDES = privDES;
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

    public int getSecureLevel()
    {
        return secureLevel;
    }

    public void setSecureLevel(int secureLevel)
    {
        this.secureLevel = secureLevel;
    }

    public String getSecurityName()
    {
        return securityName;
    }

    public void setSecurityName(String securityName)
    {
        this.securityName = securityName;
    }

    public String getAuthPassword()
    {
        return authPassword;
    }

    public void setAuthPassword(String authPassword)
    {
        this.authPassword = authPassword;
    }

    public String getPrivPassword()
    {
        return privPassword;
    }

    public void setPrivPassword(String privPassword)
    {
        this.privPassword = privPassword;
    }

    /**
     * Returns the explicit OID if one was set. Otherwise it maps authType on each call without
     * storing the result: exactly SHA gives AuthSHA.ID, while MD5, null or any other string gives
     * AuthMD5.ID.
     */
    public OID getAuthID()
    {
        if (null == authID)
        {
            OID oid = null;
            if ("MD5".equals(authType) )
            {
                oid =  AuthMD5.ID;
            }
            else if ("SHA".equals(authType))
            {
                oid = AuthSHA.ID;
            }
            else
            {
                oid = AuthMD5.ID;
            }
            return oid;
        }

        return authID;
    }

    /**
     * Follows the same pattern for privacy: only the exact string AES yields PrivAES128.ID, and
     * DES, null or anything else yields PrivDES.ID.
     */
    public OID getPrivDESID()
    {
        if (null == privDESID)
        {
            if ("AES".equals(privDES))
            {
                return PrivAES128.ID;
            }
            return PrivDES.ID;
        }

        return privDESID;
    }

    public void setAuthID(OID authID)
    {
        this.authID = authID;
    }

    public void setPrivDESID(OID privDESID)
    {
        this.privDESID = privDESID;
    }

    /**
     * The argument carries a level name, compared ignoring case, so authpriv selects AUTH_PRIV.
     * Only secureLevel changes and the securityName field stays as it was. Any name other than the
     * three listed throws UnsupportedOperationException and keeps the previous level.
     */
    public void setSecurityLevel(String securityName)
    {
        if ("NoAuthNoPriv".equalsIgnoreCase(securityName))
        {
            secureLevel = SecurityLevel.NOAUTH_NOPRIV;
        }
        else if ("AuthNoPriv".equalsIgnoreCase(securityName))
        {
            secureLevel = SecurityLevel.AUTH_NOPRIV;
        }
        else if ("AuthPriv".equalsIgnoreCase(securityName))
        {
            secureLevel = SecurityLevel.AUTH_PRIV;
        }                    
        else
        {
            throw new UnsupportedOperationException(
                    "Unknow securityName.securityName=" + securityName);
        }
    }
}
