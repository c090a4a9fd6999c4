/*
 * init must run first: it fixes the ten column names and the disconnect oid and value from the
 * definition element. getSessionInformation reads all ten columns in one table request and turns
 * each row into a Session. With a target, it keeps only the rows whose RIP matches one of the
 * target's connection ids. disconnectSession writes the disconnect value into the disconnect
 * column of a single row.
 */
package com.valtarex.kelpiePlugin.nmms.session;

import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Session;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.UnitConnection;
import com.valtarex.kelpiePlugin.nmms.model.UnitSessionStatus;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Feature "Session" of the Kelpie appliances: the appliance's session table read over ASMP, and the end of a session
 * by a write to it. The column names come from the NMM definition's &lt;sessionTable&gt; element (attributes
 * portOid, ripIdOid, switchChannelOid, userNameOid, clientAddressOid, preemptionLevelOid, ownerOid, startTimeOid
 * (seconds since 1970), modeOid, typeOid; disconnectOid and the value disconnectValue that ends a session).
 */
public class KelpieSessionSupport implements SessionFeatureInterface
{
    private static final String TRACE_CONTEXT = "KelpieSessionSupport";

    /**
     * The order matters: getSessionInformation reads each row's values by position 0 to 9, in this
     * order.
     */
    private static final String[] COLUMNS = {"portOid", "ripIdOid", "switchChannelOid", "userNameOid", "clientAddressOid",
                                             "preemptionLevelOid", "ownerOid", "startTimeOid", "modeOid", "typeOid"};

    /**
     * Each entry is a column attribute followed by "[]", which asks for the whole column keyed by
     * row index.
     */
    private List m_columns = new ArrayList();
    private String m_szDisconnectOid;
    private String m_szDisconnectValue;

    @Override
    public void init(Nmm nmm, Element initData) throws ExceptionRequestFailed
    {
        // getElementsByTagName searches every descendant, and only the first match is used.
        NodeList children = initData.getElementsByTagName("sessionTable");
        if (children.getLength() == 0) {
            throw new ExceptionRequestFailed("init(): no sessionTable");
        }
        Element table = (Element) children.item(0);
        // The loop appends, so the list holds exactly ten entries only if init runs once.
        for (int i = 0; i < COLUMNS.length; i++) {
            m_columns.add(table.getAttribute(COLUMNS[i]) + "[]");
        }
        m_szDisconnectOid = table.getAttribute("disconnectOid");
        m_szDisconnectValue = table.getAttribute("disconnectValue");
    }

    /** The sessions of unit; with a target, only those on the RIPs of the target's connections. */
    @Override
    public UnitSessionStatus getSessionInformation(Unit unit, Unit target) throws NmmOperationException
    {
        // A null set means no filter. A target with no connections gives an empty set, which drops
        // every session. A connection with no id adds null, so sessions with a null RIP then
        // match.
        Set rips = null;
        if (target != null) {
            rips = new HashSet();
            for (Iterator iter = target.getUserSideUnitMappings().iterator(); iter.hasNext();) {
                rips.add(((UnitConnection) iter.next()).getConnectionId());
            }
        }
        UnitSessionStatus status = new UnitSessionStatus();
        // Maps each row index (as text) to that row's values, in m_columns order.
        Map rows = PluginAsmpHelper.getMibTableData(unit.getEntityMap(), m_columns);
        for (Iterator iter = rows.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            List row = (List) entry.getValue();
            // The key must parse as an int. A start time of 1000 seconds becomes Date(1000000); a
            // missing one becomes the epoch. The start time must be a Number when present.
            Session session = new Session(Integer.parseInt((String) entry.getKey()), toInteger(row.get(0)), toText(row.get(1), null),
                                          toInteger(row.get(2)), toText(row.get(3), null), toText(row.get(4), null), toInteger(row.get(5)),
                                          toText(row.get(6), null), new Date(row.get(7) == null ? 0 : ((Number) row.get(7)).longValue() * 1000),
                                          toText(row.get(8), ""), toText(row.get(9), ""));
            if (rips == null || rips.contains(session.getRip())) {
                status.getSessions().add(session);
            }
        }
        Trace.logInfo(TRACE_CONTEXT, "getSessionInformation(): " + status.getSessions().size() + " sessions on " + unit.getIpAddress());
        return status;
    }

    /** Ends the session whose index ("AvctId") sessionMap or its "AvctAttributes" gives. */
    @Override
    public void disconnectSession(Unit unit, Unit target, Map sessionMap) throws NmmOperationException
    {
        // Accepts either the session attributes themselves or a map that wraps them under
        // "AvctAttributes".
        Map attributes = sessionMap.containsKey("AvctAttributes") ? (Map) sessionMap.get("AvctAttributes") : sessionMap;
        Map values = new LinkedHashMap();
        // With AvctId 3, the key is the disconnect oid followed by "[3]". A missing AvctId gives
        // "[null]".
        values.put(m_szDisconnectOid + "[" + attributes.get("AvctId") + "]", m_szDisconnectValue);
        Trace.logInfo(TRACE_CONTEXT, "disconnectSession(): " + values + " on " + unit.getIpAddress());
        PluginAsmpHelper.setMibData(unit.getEntityMap(), values);
    }

    private static Integer toInteger(Object value)
    {
        // Anything that is not a Number, including numeric text, yields null. Long values are cut
        // down by intValue.
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    private static String toText(Object value, String szDefault)
    {
        return value == null ? szDefault : value.toString();
    }
}
