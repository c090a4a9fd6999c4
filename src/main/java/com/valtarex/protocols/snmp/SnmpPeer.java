/*
 * Describes one SNMP agent to talk to: its address, timeout and retry count, read and write
 * communities for v1, and user, password and protocol settings for v3. SnmpHelper reads these
 * values on each request and chooses the community path or the SNMPv3 path by snmpVersion, which
 * starts at v1. Instances are mutable, and nothing here synchronizes access.
 */
package com.valtarex.protocols.snmp;

import java.net.InetAddress;

public class SnmpPeer
{
    /**
     * The defaults come from system properties read once when the class loads, falling back to
     * 8000 and 2. A value that is not a decimal integer makes Integer.parseInt throw, so the class
     * fails to initialize. SnmpHelper passes the timeout to setTimeoutMs, so it is treated as
     * milliseconds there.
     */
    private static final int DEFAULT_TIMEOUT = Integer.parseInt (System.getProperty("SnmpPeer.DEFAULT_TIMEOUT",
                                                                    Integer.toString(8000)));

    public static final int DEFAULT_RETRIES = Integer.parseInt (System.getProperty("SnmpPeer.DEFAULT_RETRIES",
                                                                    Integer.toString(2)));

    public static final String DEFAULT_COMMUNITY = System.getProperty("SnmpPeer.DEFAULT_COMMUNITY", "public");

    private int m_nTimeout = DEFAULT_TIMEOUT;
    private int m_nRetryCount = DEFAULT_RETRIES;
    private String m_szCommunity = DEFAULT_COMMUNITY;
    /**
     * Null means there is no separate write community, and getWriteCommunity then returns the read
     * community.
     */
    private String m_szWriteCommunity = null;
    private InetAddress m_address;
    
    public enum enumSNMPversion { v1, v3 };
    /**
     * Stays v1 until set, so SnmpHelper uses the community path by default.
     */
    private enumSNMPversion snmpVersion = enumSNMPversion.v1;
    
    // SNMP v3 relevant fieds
    public enum enumSNMPv3SecurityLevel { authNoPriv, authPriv, noAuthNoPriv };
    /**
     * SnmpHelper turns these names into strings with toString, and SNMPv3SecureTargetAddress
     * matches those strings, so renaming a constant changes which protocol OID is chosen.
     */
    public enum enumSNMPv3AuthType { MD5, SHA };
    public enum enumSNMPv3PrivType { AES, DES };
    
    /**
     * All v3 fields start null. SnmpHelper calls toString on the auth and priv types, so both must
     * be set before a v3 request. The security level is not read by SnmpHelper, which uses
     * AUTH_PRIV.
     */
    private enumSNMPv3SecurityLevel v3SecurityLevel;
    private String v3UserName;
    private String v3SecurityName;
    private String v3AuthPassword;
    private String v3PrivPassword;
    private enumSNMPv3AuthType v3AuthType;
    private enumSNMPv3PrivType v3PrivType;
    
    
        
    public SnmpPeer(InetAddress address)
    {
        m_address = address;
    }

    public int getTimeout()
    {
        return m_nTimeout;
    }

    public void setTimeout(int nTimeout)
    {
        m_nTimeout = nTimeout;
    }

    public int getRetryCount()
    {
        return m_nRetryCount;
    }

    public void setRetryCount(int nRetryCount)
    {
        m_nRetryCount = nRetryCount;
    }

    public String getCommunity()
    {
        return m_szCommunity;
    }

    public void setCommunity(String szCommunity)
    {
        m_szCommunity = szCommunity;
    }

    /**
     * With no write community set, SET requests reuse the read community; passing null to
     * setWriteCommunity restores that fallback.
     */
    public String getWriteCommunity()
    {
        if (m_szWriteCommunity != null)
        {
            return m_szWriteCommunity;
        }

        return m_szCommunity;
    }

    public void setWriteCommunity(String szCommunity)
    {
        m_szWriteCommunity = szCommunity;
    }

    public InetAddress getAddress()
    {
        return m_address;
    }

    public void setAddress(InetAddress address)
    {
        m_address = address;
    }

    public enumSNMPv3SecurityLevel getV3SecurityLevel()
    {
        return v3SecurityLevel;
    }

    public void setV3SecurityLevel(enumSNMPv3SecurityLevel v3SecurityLevel)
    {
        this.v3SecurityLevel = v3SecurityLevel;
    }

    public String getV3UserName()
    {
        return v3UserName;
    }

    public void setV3UserName(String v3UserName)
    {
        this.v3UserName = v3UserName;
    }

    public String getV3SecurityName()
    {
        return v3SecurityName;
    }

    public void setV3SecurityName(String v3SecurityName)
    {
        this.v3SecurityName = v3SecurityName;
    }

    public String getV3AuthPassword()
    {
        return v3AuthPassword;
    }

    public void setV3AuthPassword(String v3AuthPassword)
    {
        this.v3AuthPassword = v3AuthPassword;
    }

    public String getV3PrivPassword()
    {
        return v3PrivPassword;
    }

    public void setV3PrivPassword(String v3PrivPassword)
    {
        this.v3PrivPassword = v3PrivPassword;
    }

    public enumSNMPv3AuthType getV3AuthType()
    {
        return v3AuthType;
    }

    public void setV3AuthType(enumSNMPv3AuthType v3AuthType)
    {
        this.v3AuthType = v3AuthType;
    }

    public enumSNMPversion getSnmpVersion()
    {
        return snmpVersion;
    }

    public void setSnmpVersion(enumSNMPversion snmpVersion)
    {
        this.snmpVersion = snmpVersion;
    }

    public enumSNMPv3PrivType getV3PrivType()
    {
        return v3PrivType;
    }

    public void setV3PrivType(enumSNMPv3PrivType v3PrivType)
    {
        this.v3PrivType = v3PrivType;
    }
}
