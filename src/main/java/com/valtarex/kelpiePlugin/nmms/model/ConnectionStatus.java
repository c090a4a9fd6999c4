package com.valtarex.kelpiePlugin.nmms.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The status of one connection of a unit: port, cascade channel, RIP, power status and its sessions.
 */
public class ConnectionStatus
{
    /** A session on the connection: type 1 serial, 2 KVM, 3 VM; status 1 idle, 2 active, 4 blocked. */
    public static class SessionInfo
    {
        private int m_nType;
        private int m_nStatus;

        SessionInfo(int nType, int nStatus)
        {
            m_nType = nType;
            m_nStatus = nStatus;
        }

        public int getType() { return m_nType; }
        public int getStatus() { return m_nStatus; }
    }

    private int m_nPort;
    private int m_nCascade;
    private String m_szRip;
    private int m_nPowerStatus;
    private List m_sessions = new ArrayList();

    public int getPort() { return m_nPort; }
    public void setPort(int nPort) { m_nPort = nPort; }
    public int getCascade() { return m_nCascade; }
    public void setCascade(int nCascade) { m_nCascade = nCascade; }
    public String getRip() { return m_szRip; }
    public void setRip(String szRip) { m_szRip = szRip; }
    public int getPowerStatus() { return m_nPowerStatus; }
    public void setPowerStatus(int nPowerStatus) { m_nPowerStatus = nPowerStatus; }

    /** Sets the status of the session of nType, adding it when the connection has none of that type; type 0 (none)
     *  clears the sessions. */
    public void setSessionStatus(int nType, int nStatus)
    {
        if (nType == 0) {
            m_sessions.clear();
            return;
        }
        for (Iterator iter = m_sessions.iterator(); iter.hasNext();) {
            SessionInfo si = (SessionInfo) iter.next();
            if (si.m_nType == nType) {
                si.m_nStatus = nStatus;
                return;
            }
        }
        m_sessions.add(new SessionInfo(nType, nStatus));
    }

    public List getSessions()
    {
        return m_sessions;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("port " + m_nPort + " cascade " + m_nCascade + " rip " + m_szRip + " power " + m_nPowerStatus);
        for (Iterator iter = m_sessions.iterator(); iter.hasNext();) {
            SessionInfo si = (SessionInfo) iter.next();
            sb.append(" session " + si.m_nType + ":" + si.m_nStatus);
        }
        return sb.toString();
    }
}
