/*
 * Gathers a unit's status code, two flags and a list of connection statuses through setters and an
 * adder. toString renders all of them in one line.
 */
package com.valtarex.kelpiePlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The status of a unit (1 not responding, 2 ok, 3 error) and of its connections.
 */
public class UnitStatus
{
    private long m_oid;
    /**
     * Stays 0 until setStatus is called.
     */
    private int m_nStatus;
    private boolean m_bComplete;
    private boolean m_bInfoOnAllSessions;
    /**
     * Raw list of ConnectionStatus objects. getConnectionStatusList hands out this same list.
     */
    private List m_connectionStatusList = new ArrayList();

    public UnitStatus(long oid)
    {
        m_oid = oid;
    }

    public void setStatus(int nStatus)
    {
        m_nStatus = nStatus;
    }

    public void setCompleteStatusIndicator(boolean bComplete)
    {
        m_bComplete = bComplete;
    }

    public void setInfoOnAllSessions(boolean bInfoOnAllSessions)
    {
        m_bInfoOnAllSessions = bInfoOnAllSessions;
    }

    public void addConnectionStatus(ConnectionStatus connectionStatus)
    {
        m_connectionStatusList.add(connectionStatus);
    }

    public List getConnectionStatusList()
    {
        return m_connectionStatusList;
    }

    public String toString()
    {
        // For oid 7, status 2 and complete only, with no connections, this gives "unit 7 status 2
        // complete []".
        return "unit " + m_oid + " status " + m_nStatus + (m_bComplete ? " complete" : "") + (m_bInfoOnAllSessions ? " all sessions" : "") + " " + m_connectionStatusList;
    }
}
