// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/** The viewers a plug-in offers for a target and their setup. */
public interface ToolInterface
{
    boolean isToolSupported(String szToolId, Map entityMap) throws DSViewException;
    boolean isToolSupportedByTarget(String szToolId, Map controllerMap, Map targetMap, Map infoMap) throws DSViewException;
    Map performToolSetup(Map controllerMap, Map targetMap, Map propertiesMap);
    List getToolList(Map applianceMap, Map targetMap);
}
