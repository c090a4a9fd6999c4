package com.valtarex.kelpiePlugin.nmms.network;

import com.valtarex.kelpiePlugin.network.PluginAsmpConnection;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

/**
 * The ASMP session an NMM feature uses to reach its unit (a pooled PluginAsmpConnection to the unit's entity map).
 */
public class NmmAsmpConnection
{
    private PluginAsmpConnection m_connection = new PluginAsmpConnection();

    public void openConnection(Unit unit) throws ExceptionRequestFailed
    {
        try {
            m_connection.openConnection(unit.getEntityMap());
        } catch (Exception ex) {
            throw new ExceptionRequestFailed(ex);
        }
    }

    public ThreadAsmpSession getAsmpSession()
    {
        return m_connection.getAsmpSession();
    }

    /** Returns the session to the pool; a failure is only logged. */
    public void closeConnection()
    {
        try {
            m_connection.closeConnection();
        } catch (Exception ex) {
            Trace.logError("NmmAsmpConnection", "closeConnection(): the session is not returned to the pool", ex);
        }
    }
}
