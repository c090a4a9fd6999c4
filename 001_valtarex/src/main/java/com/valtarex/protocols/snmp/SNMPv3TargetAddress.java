package com.valtarex.protocols.snmp;

import java.util.ArrayList;

public class SNMPv3TargetAddress
{
    String             protocol        = strings[3];
    String             ip;
    String             port            = strings[2];
    String             snmpVersion     = strings[1];
    ArrayList<String>  oid             = new ArrayList<>();
    String             community       = strings[0];


    private int             retries         = 2;
    private long            timeoutMs       = 4000;
    protected int           pduType         = -96;               // GET request
    private static final String[]   strings         = {  decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };
    
    /**
     * Creates new SnmpTarget object
     * 
     * @param ip
     * @param oids
     */
    public SNMPv3TargetAddress(String ip, ArrayList<String> oids)
    {
        super();
        this.ip = ip;
        this.oid = oids;
    }

    /**
     * Creates new SnmpTarget object
     * 
     * @param protocol
     * @param ip
     * @param oids
     */
    public SNMPv3TargetAddress(String protocol, String ip, ArrayList<String> oids)
    {
        super();
        this.protocol = protocol;
        this.ip = ip;
        this.oid = oids;
    }

    /**
     * Creates new SnmpTarget object
     * 
     * @param protocol
     * @param ip
     * @param snmpVersion
     * @param oids
     */
    public SNMPv3TargetAddress(String protocol, String ip, String snmpVersion, ArrayList<String> oids)
    {
        super();
        this.protocol = protocol;
        this.ip = ip;
        this.snmpVersion = snmpVersion;
        this.oid = oids;
    }

    /**
     * Creates new SnmpTarget object
     * 
     * @param protocol
     * @param ip
     * @param port
     * @param snmpVersion
     * @param oids
     */
    public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, ArrayList<String> oids)
    {
        super();
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oids;
    }

    /**
     * Creates new SnmpTarget object
     * 
     * @param protocol
     * @param ip
     * @param port
     * @param snmpVersion
     * @param oids
     * @param community
     */
    public SNMPv3TargetAddress(String protocol, String ip, String port, String snmpVersion, ArrayList<String> oids, String community)
    {
        super();
        this.protocol = protocol;
        this.ip = ip;
        this.port = port;
        this.snmpVersion = snmpVersion;
        this.oid = oids;
        this.community = community;
    }

    /**
     * Returns the oid
     * 
     * @return the oid
     */
    public ArrayList<String> getOid()
    {
        return oid;
    }

    /**
     * Sets the oid.
     * 
     * @param oid
     *            the oid to set
     */
    public void setOid(ArrayList<String> oid)
    {
        this.oid = oid;
    }

    /**
     * Adds an oid
     * 
     * @param oid
     */
    public void addOid(String oid)
    {
        this.oid.add(oid);
    }

    /**
     * Returns the ip
     * 
     * @return the ip
     */
    public String getIp()
    {
        return ip;
    }

    /**
     * Sets the ip
     * 
     * @param ip
     *            the ip to set
     */
    public void setIp(String ip)
    {
        this.ip = ip;
    }

    /**
     * Returns the port
     * 
     * @return the port
     */
    public String getPort()
    {
        return port;
    }

    /**
     * Sets the port.
     * 
     * @param port
     *            the port to set
     */
    public void setPort(String port)
    {
        this.port = port;
    }

    /**
     * Returns the protocol
     * 
     * @return the protocol
     */
    public String getProtocol()
    {
        return protocol;
    }

    /**
     * Sets the protocol
     * 
     * @param protocol
     *            the protocol to set
     */
    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    /**
     * Returns the snmpVersion
     * 
     * @return the snmpVersion
     */
    public String getSnmpVersion()
    {
        return snmpVersion;
    }

    /**
     * Sets the snmpVersion.
     * 
     * @param snmpVersion
     *            the snmpVersion to set
     */
    public void setSnmpVersion(String snmpVersion)
    {
        this.snmpVersion = snmpVersion;
    }

    /**
     * Returns the comunity
     * 
     * @return the comunity
     */
    public String getComunity()
    {
        return community;
    }

    public void setComunity(String c)
    {
        this.community = c;
    }

    /**
     * Returns a description holding the protocol, ip and port of this target
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[5] + protocol);
        sb.append(strings[6] + ip);
        sb.append(strings[4] + port);
        return sb.toString();
    }

    /**
     * @return Returns the pduType.
     */
    public int getPduType()
    {
        return pduType;
    }

    /**
     * @param pduType
     *            The pduType to set.
     */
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
    
    private static char[] toChars(String s)
    {
        char c[] = s.toCharArray();
        if (c.length < 2)
            c[0] = (char) (c[0] ^ 0x5c);
        return c;
    }

    /**
     * Reverses the XOR encoding of the string table, using a key that repeats every five characters.
     */
    private static String decode(char c[])
    {
        for (int i = 0, len = c.length; i < len; ++i)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 0x18;
                    break;
                case 1:
                    key = 0x59;
                    break;
                case 2:
                    key = 0x04;
                    break;
                case 3:
                    key = 0x45;
                    break;
                default:
                    key = 0x5c;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return (new String(c)).intern();
    }
}
