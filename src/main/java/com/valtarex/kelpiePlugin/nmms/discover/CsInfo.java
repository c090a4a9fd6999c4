/*
 * Holds one cascade switch row read during discovery: port, RIP id, type, channel count, status
 * and name, all fixed at construction. Only port and name have getters, and toString prints all
 * six values for trace output.
 */
package com.valtarex.kelpiePlugin.nmms.discover;

/**
 * One row of the appliance's cascade switch table.
 */
public class CsInfo
{
    private int m_nPort;
    private String m_szRipId;
    private int m_nType;
    private int m_nChannels;
    private int m_nStatus;
    private String m_szName;

    public CsInfo(int nPort, String szRipId, int nType, int nChannels, int nStatus, String szName)
    {
        m_nPort = nPort;
        m_szRipId = szRipId;
        m_nType = nType;
        m_nChannels = nChannels;
        m_nStatus = nStatus;
        m_szName = szName;
    }

    public int getPortNumber() { return m_nPort; }
    public String getName() { return m_szName; }

    public String toString()
    {
        return "switch " + m_szName + " port=" + m_nPort + " rip=" + m_szRipId + " type=" + m_nType + " channels=" + m_nChannels + " status=" + m_nStatus;
    }
}
