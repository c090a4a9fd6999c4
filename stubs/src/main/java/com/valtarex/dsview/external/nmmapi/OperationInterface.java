// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/** Operations (reboot, delete, ...) the host offers on a plug-in's units. */
public interface OperationInterface
{
    boolean isOperationSupported(String szOperationId) throws DSViewException;
    boolean isOperationSupportedByElement(String szOperationId, Map entityMap) throws DSViewException;
    void performOperation(Map controllerMap, Map targetMap, String szOperationId) throws DSViewException;
    Map performOperationWithStatus(Map controllerMap, Map targetMap, Map infoMap, String szOperationId) throws DSViewException;
}
