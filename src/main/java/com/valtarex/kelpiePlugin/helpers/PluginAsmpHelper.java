/*
 * Reads and writes appliance MIB variables by name. Each read or write borrows a pooled session
 * through PluginAsmpConnection, runs one get or set through AsmpMibAccess, and gives the session
 * back in a finally block. getMibTableData regroups the flat "column[index]" results into rows.
 * The panel overload of getMibData combines field and table reads for a controller, and the MAC
 * and DHCP readers build on both. Failures become NmmOperationException, except in getDhcpValue,
 * which logs them and returns null.
 */
package com.valtarex.kelpiePlugin.helpers;

import com.valtarex.kelpiePlugin.controllers.PanelDefinition;
import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads and writes an appliance's MIB variables by name over a pooled ASMP session (PluginAsmpConnection).
 * A table column is named "column[]"; its rows come back by their index ("1", "2", ...).
 */
public class PluginAsmpHelper
{
    private static final String TRACE_CONTEXT = "PluginAsmpHelper";

    private static final String IF_TYPE = "mib-2.interfaces.ifTable.ifEntry.ifType[]";
    private static final String IF_PHYS_ADDRESS = "mib-2.interfaces.ifTable.ifEntry.ifPhysAddress[]";

    /** The columns names ("x[]") of the unit's tables: row index to the row's values, in the order of names. */
    public static Map getMibTableData(Map entityMap, List names) throws NmmOperationException
    {
        // One request fetches every column at once; the result keys are then split into column
        // name and row index.
        MibMap mibMap = get(entityMap, names);
        // The TreeMap orders rows by their index string, so row "10" comes before row "2".
        TreeMap rows = new TreeMap();
        for (Iterator iter = mibMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String szKey = (String) entry.getKey();
            int nOpen = szKey.indexOf('[');
            // A key with no bracket, or whose prefix plus "[]" is not among names, gets column -1
            // and is skipped. For example, "ifType[3]" with names [ifType[], ifPhysAddress[]]
            // lands in column 0 of row "3".
            int nColumn = nOpen < 0 ? -1 : names.indexOf(szKey.substring(0, nOpen) + "[]");
            if (nColumn < 0 || !szKey.endsWith("]")) {
                continue;
            }
            // The index is the text between the first "[" and the final "]", so a key such as
            // "x[1.2]" gives row "1.2".
            String szIndex = szKey.substring(nOpen + 1, szKey.length() - 1);
            ArrayList row = (ArrayList) rows.get(szIndex);
            if (row == null) {
                // A row starts as names.size() nulls so that set() can fill its columns in any
                // order; a column the unit did not return stays null.
                row = new ArrayList(Arrays.asList(new Object[names.size()]));
                rows.put(szIndex, row);
            }
            row.set(nColumn, entry.getValue());
        }
        return rows;
    }

    /** The values of the unit's variables names, by name. */
    public static Map getMibData(Map entityMap, List names) throws NmmOperationException
    {
        MibMap mibMap = get(entityMap, names);
        Map values = new HashMap();
        for (Iterator iter = names.iterator(); iter.hasNext();) {
            String szName = (String) iter.next();
            // Every requested name gets an entry, holding whatever mibMap.get gives for it.
            values.put(szName, mibMap.get(szName));
        }
        return values;
    }

    /** The values of a panel's fields (at szIndex, if any) by property, and of its tables (beans) by property: row
     *  index to the row's values in the order of the bean's fields. */
    public static Map getMibData(Map entityMap, PanelDefinition panel, String szIndex) throws NmmOperationException
    {
        Map values = new HashMap();
        // A panel without fields sends no request for them.
        if (!panel.getFields().isEmpty()) {
            List names = new ArrayList();
            for (Iterator iter = panel.getFields().values().iterator(); iter.hasNext();) {
                // With an index, each MIB name gets "[szIndex]" appended, so "x" at index "3"
                // becomes "x[3]". szIndex must not be null; populateCard passes "" when there is
                // no target resource.
                names.add(szIndex.length() == 0 ? iter.next() : iter.next() + "[" + szIndex + "]");
            }
            Map mibValues = getMibData(entityMap, names);
            Iterator iterNames = names.iterator();
            // Properties are paired with the names built above by walking both in step, which
            // relies on the fields map's keySet and values iterating in the same order.
            for (Iterator iter = panel.getFields().keySet().iterator(); iter.hasNext();) {
                values.put(iter.next(), mibValues.get(iterNames.next()));
            }
        }
        for (Iterator iter = panel.getBeans().entrySet().iterator(); iter.hasNext();) {
            Map.Entry bean = (Map.Entry) iter.next();
            List columns = new ArrayList();
            // Bean columns are read as whole table columns, so the panel index is not applied to
            // them, and each bean property maps to a row map.
            for (Iterator iterColumns = ((PanelDefinition) bean.getValue()).getFields().values().iterator(); iterColumns.hasNext();) {
                columns.add(iterColumns.next() + "[]");
            }
            values.put(bean.getKey(), getMibTableData(entityMap, columns));
        }
        return values;
    }

    /** Writes values (name to value) in one request, in the map's order. */
    public static void setMibData(Map entityMap, Map values) throws NmmOperationException
    {
        // A new connection is made for each call, and the finally block gives the session back
        // even when the set fails.
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try {
            conn.openConnection(entityMap);
            setMibData(conn, values);
        } finally {
            close(conn);
        }
    }

    /**
     * Works on a connection that is already open and does not close it, so a caller can send
     * several sets over one session.
     */
    public static void setMibData(PluginAsmpConnection conn, Map values) throws NmmOperationException
    {
        try {
            new AsmpMibAccess(conn.getAsmpSession()).set(values);
        } catch (Exception ex) {
            // Only the names are logged, not the values being written.
            Trace.logError(TRACE_CONTEXT, "setMibData(): " + values.keySet(), ex);
            throw new NmmOperationException(ex);
        }
    }

    /** The MAC addresses of the unit's ethernet interfaces, separated by ", ". */
    public static String getMacAddress(Map entityMap) throws NmmOperationException
    {
        Map rows = getMibTableData(entityMap, Arrays.asList(new String[] {IF_TYPE, IF_PHYS_ADDRESS}));
        StringBuffer sb = new StringBuffer();
        try {
            for (Iterator iter = rows.values().iterator(); iter.hasNext();) {
                List row = (List) iter.next();
                // ifType 6 is ethernetCsmacd in the standard interfaces MIB. Rows that lack a type
                // or an address are skipped.
                if (row.get(0) != null && ((Number) row.get(0)).intValue() == 6 && row.get(1) != null) {
                    // The separator is added only before the second and later addresses.
                    sb.append(sb.length() == 0 ? "" : ", ").append(MacAddress.getString((byte[]) row.get(1)));
                }
            }
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        }
        return sb.toString();
    }

    /** The unit's DHCP control ("mpDhcpControl"), null if it cannot be read. */
    public static String getDhcpValue(Map entityMap)
    {
        try {
            // Connection and read failures end in the catch below, so callers get null for both.
            Object value = getMibData(entityMap, Arrays.asList(new String[] {"mpDhcpControl"})).get("mpDhcpControl");
            return value == null ? null : value.toString();
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "getDhcpValue()", ex);
            return null;
        }
    }

    private static MibMap get(Map entityMap, List names) throws NmmOperationException
    {
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try {
            conn.openConnection(entityMap);
            // The HashSet drops duplicate names before the request is sent.
            return new AsmpMibAccess(conn.getAsmpSession()).get(new HashSet(names));
        } catch (NmmOperationException ex) {
            // An NmmOperationException from openConnection passes through unchanged, because
            // openConnection has already logged it.
            throw ex;
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "get(): " + names, ex);
            throw new NmmOperationException(ex);
        } finally {
            close(conn);
        }
    }

    private static void close(PluginAsmpConnection conn)
    {
        try {
            // A failure here is only logged, so it cannot replace an exception already thrown from
            // the caller's try block.
            conn.closeConnection();
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "close(): the session is not returned to the pool", ex);
        }
    }
}
