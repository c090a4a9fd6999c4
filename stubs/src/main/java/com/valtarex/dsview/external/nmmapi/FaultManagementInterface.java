// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/** Status, traps and sessions of the units a plug-in manages. */
public interface FaultManagementInterface
{
    List getConfigurableTraps(Map entityMap) throws DSViewException;
    void configureTraps(Map entityMap, List traps) throws DSViewException;
    Map getStatusInformation(Map entityMap, List attributes) throws DSViewException;
    Map getStatusInformation(Map entityMap) throws DSViewException;
    Map getSessionInformation(Map controllerMap, Map entityMap) throws DSViewException;
    void disconnectSession(Map controllerMap, Map entityMap, Map sessionMap) throws DSViewException;
}
