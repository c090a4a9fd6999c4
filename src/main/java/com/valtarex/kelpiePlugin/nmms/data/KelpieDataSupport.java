/*
 * Reads a set of MIB values from a unit over an ASMP connection opened for that one call, and
 * returns the map the MIB access builds for the names. No settings are kept, so init does nothing
 * and each get call is independent of the others.
 */
package com.valtarex.kelpiePlugin.nmms.data;

import com.valtarex.kelpiePlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Feature "Data": the unit's MIB values by name, read over ASMP ("name[]" gives the table column, index -> value).
 */
public class KelpieDataSupport implements DataFeatureInterface
{
    private static final String TRACE_CONTEXT = "KelpieDataSupport";

    public void init(Nmm nmm, Element initData) throws ExceptionRequestFailed
    {
    }

    public Map get(Unit unit, Set names) throws NmmOperationException
    {
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try {
            conn.openConnection(unit);
            // A failure in either opening or reading reaches the caller as NmmOperationException,
            // with the cause kept.
            return new AsmpMibAccess(conn.getAsmpSession()).get(names);
        } catch (Exception ex) {
            throw new NmmOperationException(ex);
        } finally {
            conn.closeConnection();
        }
    }
}
