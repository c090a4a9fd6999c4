package com.valtarex.kelpiePlugin.pushpull;

import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A name to push to one target of a unit: the target on a port and RIP of the appliance, or on a channel of the
 * switch on that RIP. The name goes into the appliance's server table row of that RIP and channel.
 */
public class PushPullObject
{
    private static final String TRACE_CONTEXT = "PushPullObject";

    private Unit m_unit;
    private String m_szPort;
    private String m_szRip;
    private String m_szChannel;
    private String m_szName;

    public PushPullObject(Unit unit, String szPort, String szRip, String szChannel, String szName)
    {
        m_unit = unit;
        m_szPort = szPort;
        m_szRip = szRip;
        m_szChannel = szChannel;
        m_szName = szName;
    }

    /** Writes the name into ServerName of the server table row of the RIP (and channel) over conn. */
    public void pushName(PluginAsmpConnection conn) throws NmmOperationException
    {
        try {
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            Set names = new HashSet();
            names.add("ServerRipId[]");
            names.add("ServerSwitchChannel[]");
            MibMap mm = ama.get(names);
            Map rips = (Map) mm.get("ServerRipId[]");
            Map channels = (Map) mm.get("ServerSwitchChannel[]");
            for (Iterator iter = rips.keySet().iterator(); iter.hasNext();) {
                Object idx = iter.next();
                if (m_szRip.equals(String.valueOf(rips.get(idx)))
                    && (m_szChannel == null || m_szChannel.equals(String.valueOf(channels.get(idx))))) {
                    ama.set("ServerName[" + idx + "]", m_szName);
                    Trace.logInfo(TRACE_CONTEXT, "pushName(): " + m_unit.getName() + " port " + m_szPort + " -> " + m_szName);
                    return;
                }
            }
        } catch (SnmpOperationException soe) {
            throw new NmmOperationException(soe);
        }
        throw new NmmOperationException("No server on RIP " + m_szRip + " channel " + m_szChannel);
    }
}
