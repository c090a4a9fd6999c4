/*
 * Tracks whether the NMM is active or inactive and reports that state in a map under
 * AvctNmmOperationalStatus. start requires the DSView interface, registers event listeners through
 * a lazily created Notifications object, marks the NMM active and starts logging. stop unregisters
 * listeners and marks it inactive, upgrade only resets the state, and consolidate returns an empty
 * map.
 */
package com.valtarex.kelpiePlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.kelpiePlugin.events.Notifications;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * @description Implements the NmmManagementInterface.
 *
 * @NmmManagementInterface -- provides the methods to start up and shut down
 *  the NMM
 */
public class KelpiePluginManagementInterface implements NmmManagementInterface, DSViewConstantsInterface {
    private KelpiePlugAddOn m_addOnIface;
    /**
     * Starts inactive; only start sets it active, and stop or upgrade set it back.
     */
    private String m_status = "avctNmmInactive";
    /**
     * Stays null until the first start, and later starts reuse the same instance.
     */
    private Notifications notifications = null;
    
    public KelpiePluginManagementInterface(KelpiePlugAddOn addOnIface) {
        m_addOnIface = addOnIface;
    }
    
    public Map getOperationalStatus() throws DSViewException {
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);
        return map;
    }
    
    public Map start() throws DSViewException {
        if (KelpiePlugAddOn.getDSViewInterface() == null) {
            throw new DSViewException("Unable to start, NMM not properly setup.  No DSView Interface");
        }
            try {
                if(notifications == null) {
                    notifications = new Notifications(KelpiePlugAddOn.getDSViewInterface());
                }
                notifications.registerListeners("kelpieEvent", "unitType");
            } catch(DSViewException e) {
                // listener registration failure does not prevent startup
            }
        m_status = "avctNmmActive";
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);
		// This runs after m_status is already active, so a failure here propagates while the state
		// reads active. The log name comes from the nmm.id resource, so abc gives abc.log, with
		// kelpiePlugin.log used when the resource is null.
		String pluginName = KelpiePlugAddOn.getDSViewInterface().getUtilityService().getResource("nmm.id");
		if ( pluginName == null ) {
			Trace.startLogging("kelpiePlugin.log", null );
		} else {
			Trace.startLogging(pluginName + ".log", null );
		}
        return map;
    }
    
    /**
     * Unregisters listeners only when start has created notifications.
     */
    public Map stop() throws DSViewException {
        if (notifications != null) {
            notifications.unregisterListeners();
        }
        m_status = "avctNmmInactive";
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);
        return map;
    }
    
    /**
     * The upgrade data is not read; the call only marks the NMM inactive.
     */
    public Map upgrade(Map upgradeDataMap) throws DSViewException {
        m_status = "avctNmmInactive";
        Map map = new HashMap();
        map.put("AvctNmmOperationalStatus", m_status);
        return map;
    }
    
    public Map consolidate(Map consolidateDataMap) throws DSViewException {
        return new HashMap();
    }
}
