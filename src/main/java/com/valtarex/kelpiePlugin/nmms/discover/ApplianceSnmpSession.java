/*
 * Gives discovery one MIB access object to an appliance, chosen when it is constructed: a pooled
 * anonymous ASMP session, plain SNMP to the resolved address with a community, or the ASMP
 * connection of an enrolled unit. get(Set) goes through whichever access was built. get(VarBind)
 * and getNext use SNMP when a peer exists and otherwise use the ASMP session. The pooled session
 * or the opened connection is held until cleanup, which callers must call when they are done.
 */
package com.valtarex.kelpiePlugin.nmms.discover;

import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmCommunicationException;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpHelper;
import com.valtarex.protocols.snmp.SnmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpPeer;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBind;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Set;

/**
 * The MIB access discovery uses on one appliance: an anonymous ASMP session (or SNMP over UDP with the community
 * when ASMP is not asked for or, if allowed, fails), or for an enrolled unit its certificate ASMP session.
 */
public class ApplianceSnmpSession
{
    private static final String TRACE_CONTEXT = "ApplianceSnmpSession";

    private String m_szAddress;
    private ThreadAsmpSession m_anonymousSession;
    private PluginAsmpConnection m_connection;
    private SnmpPeer m_peer;
    private AbstractMibAccess m_mibAccess;

    /**
     * When bUseAsmp is true, a pool failure is logged and then either rethrown as
     * NmmCommunicationException or, if bSnmpFallback is set, followed by the SNMP path. When
     * bUseAsmp is false, SNMP is used at once, and szCommunity matters only on the SNMP path.
     */
    public ApplianceSnmpSession(String szAddress, String szCommunity, boolean bUseAsmp, boolean bSnmpFallback) throws NmmOperationException
    {
        m_szAddress = szAddress;
        if (bUseAsmp) {
            try {
                m_anonymousSession = (ThreadAsmpSession) AnonymousAsmpConnectionPool.getInstance().borrowObject(szAddress);
                m_mibAccess = new AsmpMibAccess(m_anonymousSession);
                // Returning here skips the SNMP setup, so m_peer stays null, which makes
                // get(VarBind) and getNext go over ASMP.
                return;
            } catch (Exception ex) {
                Trace.logError(TRACE_CONTEXT, "no ASMP session to " + szAddress, ex);
                if (!bSnmpFallback) {
                    throw new NmmCommunicationException(ex);
                }
            }
        }
        try {
            // The host name is resolved here, so an unknown name makes construction fail rather
            // than a later request.
            m_peer = new SnmpPeer(InetAddress.getByName(szAddress));
        } catch (UnknownHostException ex) {
            throw new NmmCommunicationException(ex);
        }
        m_peer.setCommunity(szCommunity);
        m_mibAccess = new SnmpMibAccess(m_peer);
    }

    /**
     * No pool is involved here: the connection is opened from the unit's entity map and closed by
     * cleanup.
     */
    public ApplianceSnmpSession(Unit unit) throws NmmOperationException
    {
        m_szAddress = unit.getIpAddress();
        m_connection = new PluginAsmpConnection();
        m_connection.openConnection(unit.getEntityMap());
        m_mibAccess = new AsmpMibAccess(m_connection.getAsmpSession());
    }

    public String getAddress()
    {
        return m_szAddress;
    }

    public MibMap get(Set names) throws SnmpOperationException
    {
        return m_mibAccess.get(names);
    }

    public SnmpResponse get(VarBind vb)
    {
        return m_peer != null ? SnmpHelper.get(vb, m_peer) : AsmpSnmpHelper.get(vb, getAsmpSession());
    }

    public SnmpResponse getNext(VarBind vb)
    {
        return m_peer != null ? SnmpHelper.getNext(vb, m_peer) : AsmpSnmpHelper.getNext(vb, getAsmpSession());
    }

    /** Gives the ASMP session back to its pool. */
    public void cleanup()
    {
        try {
            if (m_anonymousSession != null) {
                AnonymousAsmpConnectionPool.getInstance().returnObject(m_szAddress, m_anonymousSession);
                // Clearing the field means a second cleanup call does not return the same session
                // to the pool again.
                m_anonymousSession = null;
            }
            if (m_connection != null) {
                m_connection.closeConnection();
            }
        } catch (Exception ex) {
            // A failure is only logged, so cleanup can sit in a finally block without hiding an
            // earlier exception.
            Trace.logError(TRACE_CONTEXT, "cleanup(): session not returned", ex);
        }
    }

    private ThreadAsmpSession getAsmpSession()
    {
        // The anonymous session is used first; otherwise the enrolled unit's connection supplies
        // the session.
        return m_anonymousSession != null ? m_anonymousSession : m_connection.getAsmpSession();
    }
}
