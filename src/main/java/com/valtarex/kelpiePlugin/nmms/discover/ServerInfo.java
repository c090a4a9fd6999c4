/*
 * Holds one server row from discovery. Port, RIP id, channel, name and path are fixed at
 * construction. Power status and the RipInfo are set afterwards, so they read as 0 and null until
 * a caller fills them in.
 */
package com.valtarex.kelpiePlugin.nmms.discover;

/**
 * One row of the appliance's server table: the target on an input port (and switch channel), its RIP and path.
 */
public class ServerInfo
{
    private int m_nPort;
    private String m_szRipId;
    private int m_nChannel;
    private String m_szName;
    private String m_szPath;
    private int m_nPowerStatus;
    /**
     * The constructor leaves this null and only setRipInfo fills it, so callers of getRipInfo must
     * handle null.
     */
    private RipInfo m_ripInfo;

    public ServerInfo(int nPort, String szRipId, int nChannel, String szName, String szPath)
    {
        m_nPort = nPort;
        m_szRipId = szRipId;
        m_nChannel = nChannel;
        m_szName = szName;
        m_szPath = szPath;
    }

    public int getPortNumber() { return m_nPort; }
    public String getRipId() { return m_szRipId; }
    public int getChannelNumber() { return m_nChannel; }
    public String getName() { return m_szName; }
    public String getPath() { return m_szPath; }
    /** 0 unknown, 1 off, 2 on. */
    public int getPowerStatus() { return m_nPowerStatus; }
    public void setPowerStatus(int nPowerStatus) { m_nPowerStatus = nPowerStatus; }
    public RipInfo getRipInfo() { return m_ripInfo; }
    public void setRipInfo(RipInfo ripInfo) { m_ripInfo = ripInfo; }

    public String toString()
    {
        return "server " + m_szName + " port=" + m_nPort + " channel=" + m_nChannel + " rip=" + m_szRipId + " path=" + m_szPath;
    }
}
