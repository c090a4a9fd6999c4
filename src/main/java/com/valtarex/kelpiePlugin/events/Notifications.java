/*
 * Registers this object with the host's utility service as an event listener and drops that
 * registration again. registerListeners replaces any earlier registration, unregisterListeners
 * removes it, and accept only logs each event map the host delivers.
 */
package com.valtarex.kelpiePlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.lib.debug.Trace;

import java.util.Map;
import java.util.function.Consumer;

/**
 * Registers the plug-in with the host for its events on the plug-in's units while it is started, and logs each
 * event the host delivers.
 */
public class Notifications implements Consumer<Map>
{
    public static final String TRACE_CONTEXT = "Notifications";

    private DSViewInterface m_dsview;
    private boolean m_bRegistered = false;

    public Notifications(DSViewInterface dsview)
    {
        m_dsview = dsview;
    }

    public void registerListeners(String szEvent, String szUnitType) throws DSViewException
    {
        // Drops any earlier registration first, so a repeated call does not leave this listener
        // registered twice.
        unregisterListeners();
        m_dsview.getUtilityService().registerListener(szEvent, szUnitType, this);
        m_bRegistered = true;
        Trace.logInfo(TRACE_CONTEXT, "registerListeners(): " + szEvent + " for " + szUnitType);
    }

    public void unregisterListeners()
    {
        // The flag keeps unregisterListener from being called when nothing is registered, so a
        // second call does nothing.
        if (m_bRegistered) {
            m_dsview.getUtilityService().unregisterListener(this);
            m_bRegistered = false;
        }
    }

    public void accept(Map event)
    {
        Trace.logInfo(TRACE_CONTEXT, "event: " + event);
    }
}
