/*
 * Reports and switches the plug-in's operational status for the host management API.
 * getOperationalStatus, start, stop and upgrade each return a new map holding one
 * "AvctNmmOperationalStatus" entry copied from the shared m_status field. start requires the host
 * interface from KelpiePlugAddOn, creates the Notifications helper once and registers its
 * listeners, marks the status active and opens a trace log. stop unregisters those listeners and
 * marks the status inactive, upgrade only resets it to inactive, and consolidate returns an empty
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

public class KelpiePluginManagementInterface implements NmmManagementInterface, DSViewConstantsInterface {
    private KelpiePlugAddOn m_addOnIface;
    /**
     * Starts as inactive, so getOperationalStatus called before any start reports
     * "avctNmmInactive"; start sets it to active and stop and upgrade set it back.
     */
    private String m_status = "avctNmmInactive";
    /**
     * Created lazily by the first start and then kept, so a start after stop reuses the same
     * instance to register its listeners again.
     */
    private Notifications notifications = null;

    public KelpiePluginManagementInterface( KelpiePlugAddOn addOnIface )
    {
        m_addOnIface = addOnIface;
    }

    //------------------------------------------------------------------------[
    //NmmManagementInterface
    public Map getOperationalStatus() throws DSViewException
    {
        Map map = new HashMap();
        map.put( "AvctNmmOperationalStatus", m_status);
        return map;
    }

    public Map start() throws DSViewException
    {
        // Checked first because both the Notifications helper and the log name lookup below read
        // from this interface; without it start throws and the status stays unchanged.
        if (KelpiePlugAddOn.getDSViewInterface() == null) {
            throw new DSViewException("Unable to start, NMM not properly setup.  No DSView Interface");
        }
        try {
            if (this.notifications == null) {
                this.notifications = new Notifications(KelpiePlugAddOn.getDSViewInterface());
            }
            this.notifications.registerListeners("kelpieEvent", "unitType");
        }catch (DSViewException exp){

        }
        m_status = "avctNmmActive";
        Map map = new HashMap();
        map.put( "AvctNmmOperationalStatus", m_status);

        // The log file is named after the "nmm.id" resource, falling back to kelpiePlugin.log when
        // that resource is absent; e.g. an id "abc" gives abc.log.
        String pluginName = KelpiePlugAddOn.getDSViewInterface().getUtilityService().getResource("nmm.id");
        if(pluginName == null){
            Trace.startLogging("kelpiePlugin.log", null);
        }else{
            Trace.startLogging(pluginName+".log", null);
        }
        return map;
    }

    public Map stop() throws DSViewException
    {
        // Guards the case of stop being called before any start, when no helper exists yet.
        if (this.notifications != null) {
            this.notifications.unregisterListeners();
        }
        m_status = "avctNmmInactive";
        Map map = new HashMap();
        map.put( "AvctNmmOperationalStatus", m_status);
        return map;
    }

    public Map upgrade(Map upgradeDataMap) throws DSViewException
    {
        m_status = "avctNmmInactive";
        Map map = new HashMap();
        map.put( "AvctNmmOperationalStatus", m_status);
        return map;
    }

    public Map consolidate(Map consolidateDataMap) throws DSViewException
    {
        return new HashMap();
    }
    //------------------------------------------------------------------------]
}
