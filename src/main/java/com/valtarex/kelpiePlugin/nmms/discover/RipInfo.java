package com.valtarex.kelpiePlugin.nmms.discover;

/**
 * One row of the appliance's RIP table: the RIP on an input port, its type, level and switch channels.
 */
public class RipInfo
{
    private int m_nPort;
    private String m_szRipId;
    private String m_szType;
    private int m_nSwitchType;
    private boolean m_bDirect;
    private int m_nChannels;
    private int m_nStatus;

    public RipInfo(int nPort, String szRipId, String szType, int nSwitchType, boolean bDirect, int nChannels, int nStatus)
    {
        m_nPort = nPort;
        m_szRipId = szRipId;
        m_szType = szType;
        m_nSwitchType = nSwitchType;
        m_bDirect = bDirect;
        m_nChannels = nChannels;
        m_nStatus = nStatus;
    }

    public String getRipId() { return m_szRipId; }
    /** 1 offline, 2 online. */
    public int getStatus() { return m_nStatus; }
    public boolean isConnectedDirectlyToAppliance() { return m_bDirect; }

    /** A RIP with switch channels, or one not on the appliance itself, leads to a switch. */
    public boolean isConnectedToSwitch()
    {
        return m_nChannels > 0 || !m_bDirect;
    }

    public String toString()
    {
        return "rip " + m_szRipId + " port=" + m_nPort + " type=" + m_szType + " direct=" + m_bDirect + " channels=" + m_nChannels + " status=" + m_nStatus;
    }
}
