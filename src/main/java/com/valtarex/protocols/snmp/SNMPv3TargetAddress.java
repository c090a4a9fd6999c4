/*
 * Holds where and how to reach an SNMP agent: transport protocol, host, port, version string,
 * object OID, community, retry count, timeout and PDU type, each exposed through a getter and
 * setter. The constructors take growing sets of these values and leave the rest at the field
 * defaults of UDP, port 161, version v1 and community public. SNMPv3SecureTargetAddress extends it
 * with security settings.
 */
package com.valtarex.protocols.snmp;

public class SNMPv3TargetAddress
{
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly without the setters.
     */
    String 			protocol = "udp";
    String 			ip;
    String 			port = "161";
    String 			snmpVersion = "v1";
    String 			oid;
    String 			comunity = "public";
    /**
     * The defaults of 2 retries and 4000 ms apply unless set; SnmpHelper overwrites both with the
     * peer's values before each SNMPv3 request.
     */
    private int retries = 2;
    private long timeoutMs = 4000;
    protected int pduType = -96; //-96 = GET; -95 = GET NEXT; -93 = SET
    
    public SNMPv3TargetAddress(String ip, String oid)
    {
        this.ip = ip;
        this.oid = oid;
    }

    public SNMPv3TargetAddress(String protocol, String ip, String oid)
    {
        this.protocol = protocol;
        this.ip = ip;
        this.oid = oid;
    }

    /**
     * In this and the next two constructors the version comes before the OID; both are Strings, so
     * swapping them still compiles.
     */
    public SNMPv3TargetAddress(String protocol, String ip, String snmpVersion, String oid)
    {
        this.protocol = protocol;
        this.ip = ip;
        this.snmpVersion = snmpVersion;
        this.oid = oid;
    }

    public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, String oid)
    {
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oid;
    }
    
    public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, String oid, String comunity)
    {
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oid;        
        this.comunity = comunity;
    }

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp(String ip)
    {
        this.ip = ip;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public String getSnmpVersion()
    {
        return snmpVersion;
    }

    public void setSnmpVersion(String snmpVersion)
    {
        this.snmpVersion = snmpVersion;
    }

    public String getComunity()
    {
        return comunity;
    }

    public void setComunity(String comunity)
    {
        this.comunity = comunity;
    }

    /**
     * Lists only protocol, host and port, so the OID, community and version do not appear in text
     * built from it.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("protocol=" + protocol);
        sb.append(",ip=" + ip);
        sb.append(",port=" + port);
        return sb.toString();
    }

    public int getPduType()
    {
        return pduType;
    }

    public void setPduType(int pduType)
    {
        this.pduType = pduType;
    }

	public int getRetries() 
	{
		return retries;
	}

	public void setRetries(int retries) 
	{
		this.retries = retries;
	}

	public long getTimeoutMs() 
	{
		return timeoutMs;
	}

	public void setTimeoutMs(long timeoutMs) 
	{
		this.timeoutMs = timeoutMs;
	}
}
