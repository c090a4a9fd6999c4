/*
 * Answers the host's operation queries and runs operations for this plugin's units. Both the
 * support check and the execution path turn an entity map into a Unit and ask its Nmm's "Control"
 * feature interface, so rebooting an appliance is the only operation that reaches the device.
 * Several other operations are reported as supported but are accepted without action.
 * NmmOperationException from the Nmm layer is rethrown as DSViewException.
 */
package com.valtarex.kelpiePlugin;

import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.kelpiePlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KelpiePluginOperationInterface implements OperationInterface, DSViewConstantsInterface
{
    public static final String TRACE_CONTEXT = "KelpiePluginOperationInterface";
    public static final String POWER_OFF_ENUM = "off";
    public static final String POWER_ON_ENUM = "on";
    
    private KelpiePlugAddOn m_myAddOnNmm;
    
    
    public KelpiePluginOperationInterface(KelpiePlugAddOn myAddOnNmm) {
        m_myAddOnNmm = myAddOnNmm;
    }
    
    /**
     * This method returns true if the NMM subsystem supports the supplied operation id.
     */
    @Override
    public boolean isOperationSupported(String szOperationId) throws DSViewException {
        Trace.logInfo(TRACE_CONTEXT, "called with " + szOperationId);
        
        // At subsystem level only "avctReboot" is reported, even though
        // isOperationSupportedByElement also accepts delete, resync and others; szOperationId must
        // be non-null.
        if(szOperationId.equals("avctReboot")) {
        	return true;
        }
        return false;
    }
    
    /**
     * This method returns true if the given element supports the supplied operation id.
     */
    @Override
    public boolean isOperationSupportedByElement(String szOperationId, Map entityMap) throws DSViewException {
        // The trace call needs "AvctName" in entityMap, so a missing name throws before any
        // operation id is checked.
        Trace.logInfo(TRACE_CONTEXT, "isOperationSupportedByElement(): Called with " + szOperationId + " for unit " + entityMap.get("AvctName").toString());
        
    	if(szOperationId.equals("avctDelete")) {
    		// Reported as supported; performOperation takes no action for it
    		return true;
    	} else if((szOperationId.equals("avctResync")) || (szOperationId.equals("avctAdjustTargetDeviceNames"))
    	        || (szOperationId.equals("avctSecureEnable")) || (szOperationId.equals("avctSecureDisable"))) {
    		// Reported as supported; performOperation takes no action for these
    		return true;
    	} else if(szOperationId.equals("avctReboot")) {
    	    // Reboot needs the element's "AvctCategory" list to contain "avctCategoryAppliance";
    	    // otherwise false is returned without contacting the Nmm.
    	    List category = (List) entityMap.get("AvctCategory");
    	    if(!category.contains("avctCategoryAppliance")) {
    	        return false;
    	    }
    	    
    	    try {
    	        // get the Nmm and make sure it supports reboot
                Unit unit = new Unit(entityMap);
                ControlFeatureInterface cfi = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
                // The final answer comes from the control feature asked about "Reboot" for this
                // unit, so an Nmm that lacks reboot yields false here.
                return cfi.isOperationSupported("Reboot", unit);
                
    	    } catch(NmmOperationException noe) {
    	        throw new DSViewException("Unable to check operation", noe);
    	    }
    	} else {
    		return false;
    	}
    }

    /**
     * This method carries out the requested operation.
     */
    @Override
    public void performOperation(Map controllerMap, Map targetMap, String szOperationId) throws DSViewException {
    	Trace.logInfo(TRACE_CONTEXT + ":performOperation", "called with " + szOperationId);
        
        // Classification is null-checked before use, while the category is read unchecked; because
        // of short-circuit evaluation it is only consulted when the classification is "avctUnit".
        String szClassification = (String)controllerMap.get("AvctClassification");
        ArrayList szCategory = (ArrayList)controllerMap.get("AvctCategory");

        if(szClassification == null) 
        	throw new DSViewException(1001);
        
        try {
            // here we get the unit and its control feature, and reboot it if requested
            Unit unit = new Unit(controllerMap);
            // The unit and its control feature are looked up before the operation id is tested, so
            // a failing Nmm lookup turns even a no-action operation into a DSViewException.
            ControlFeatureInterface cfi = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
            if((szClassification.equals("avctUnit"))
                    && szCategory.contains("avctCategoryAppliance") 
                    && (szOperationId.equals("avctReboot"))) {
                cfi.performOperation(unit, "Reboot", null);
            }
            // all other operations are accepted without action
        } catch(NmmOperationException noe) {
            throw new DSViewException("Unable to check operation", noe);
        }
    }
    
    /**
     * Delegates to performOperation and ignores infoMap and targetMap contents; the returned map
     * is the shared immutable empty map, so callers cannot add status entries to it.
     */
    public Map performOperationWithStatus(Map controllerMap, Map targetMap, Map infoMap, String szOperationId) throws DSViewException {
    	performOperation(controllerMap, targetMap, szOperationId);
        return Collections.EMPTY_MAP;
    }
}
