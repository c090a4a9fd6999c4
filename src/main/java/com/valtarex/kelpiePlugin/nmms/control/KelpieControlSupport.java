/*
 * Carries out named control operations on a unit by turning each into one MIB write over ASMP.
 * init reads the operation elements of the settings into m_operations, and isOperationSupported
 * and performOperation only look names up in that map, so init must run first. performOperation
 * opens a new connection for each call, writes the configured value and closes the connection in
 * every case. Any failure reaches the caller as NmmOperationException.
 */
package com.valtarex.kelpiePlugin.nmms.control;

import com.valtarex.kelpiePlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Feature "Control": each operation the NMM definition lists (<operation name dataName value/>) is one MIB set over
 * ASMP, of dataName, or of dataName[RipIndex] when the operation is for one RIP.
 */
public class KelpieControlSupport implements ControlFeatureInterface
{
    private static final String TRACE_CONTEXT = "KelpieControlSupport";

    /** operation -> {MIB name, value} */
    private Map m_operations = new HashMap();

    public void init(Nmm nmm, Element initData) throws ExceptionRequestFailed
    {
        // Every operation element below initData counts, not only direct children. A repeated name
        // keeps the pair from the last element, and DOM getAttribute gives an empty string for a
        // missing attribute.
        NodeList list = initData.getElementsByTagName("operation");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            m_operations.put(e.getAttribute("name"), new String[] { e.getAttribute("dataName"), e.getAttribute("value") });
        }
    }

    public boolean isOperationSupported(String szOperation, Unit unit) throws NmmOperationException
    {
        // The unit is never consulted, so support depends only on the names that init read.
        return m_operations.containsKey(szOperation);
    }

    public void performOperation(Unit unit, String szOperation, Map parameters) throws NmmOperationException
    {
        String[] set = (String[]) m_operations.get(szOperation);
        if (set == null)
            throw new NmmOperationException("Operation not supported: " + szOperation);
        // For example, dataName d with RipIndex 3 gives d[3]. Without a parameter map, or without
        // RipIndex in it, the bare dataName is set.
        String szName = parameters != null && parameters.get("RipIndex") != null ? set[0] + "[" + parameters.get("RipIndex") + "]" : set[0];
        Trace.logInfo(TRACE_CONTEXT, "performOperation(): " + unit.getName() + " " + szOperation + ": " + szName + " = " + set[1]);
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try {
            // Any exception from opening or from the set is wrapped, runtime ones included. The
            // finally closes the connection even when opening failed.
            conn.openConnection(unit);
            new AsmpMibAccess(conn.getAsmpSession()).set(szName, set[1]);
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        } finally {
            conn.closeConnection();
        }
    }
}
