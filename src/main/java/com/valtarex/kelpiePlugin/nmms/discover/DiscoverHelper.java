package com.valtarex.kelpiePlugin.nmms.discover;

import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.util.Map;

/**
 * What discovery asks an appliance before it knows its NMM.
 */
public class DiscoverHelper
{
    private static final String TRACE_CONTEXT = "DiscoverHelper";

    /**
     * The sysObjectID of the appliance at szHost, read over an anonymous ASMP session (which needs no community);
     * null if it does not answer, which info records as "AvctAsmpStatus" avctNotResponding.
     */
    public static String getSysObjectIdViaAsmp(String szHost, String szCommunity, Map info) throws NmmOperationException
    {
        AnonymousAsmpConnectionPool pool = AnonymousAsmpConnectionPool.getInstance();
        ThreadAsmpSession session = null;
        try {
            session = (ThreadAsmpSession) pool.borrowObject(szHost);
            Object sysObjectId = new AsmpMibAccess(session).get("sysObjectID");
            return sysObjectId == null ? null : sysObjectId.toString();
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "getSysObjectIdViaAsmp(): no answer from " + szHost, ex);
            if (info != null) {
                info.put("AvctAsmpStatus", "avctNotResponding");
            }
            return null;
        } finally {
            if (session != null) {
                try {
                    pool.returnObject(szHost, session);
                } catch (Exception ex) {
                    Trace.logError(TRACE_CONTEXT, "getSysObjectIdViaAsmp(): session not returned", ex);
                }
            }
        }
    }
}
