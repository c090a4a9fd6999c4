// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/** Discovery, enrollment, names, files and data of the units a plug-in manages. */
public interface ConfigManagementInterface
{
    List discovery(Map entityMap, Map infoMap) throws DSViewException;
    List discoveryByRange(Map entityMap, Map infoMap) throws DSViewException;
    Map getIndicators(Map entityMap) throws DSViewException;
    Map pushNames(Map controllerMap, Map namesMap) throws DSViewException;
    Map enroll(Map entityMap, Map infoMap) throws DSViewException;
    void deenroll(Map entityMap) throws DSViewException;
    Map pullFile(Map controllerMap, Map targetMap, Map fileMap) throws DSViewException;
    Map pushFile(Map controllerMap, Map targetMap, Map fileMap) throws DSViewException;
    void migrate(Map oldMap, Map newMap) throws DSViewException;
    Map getData(Map controllerMap, Map targetMap, Map dataMap) throws DSViewException;
    Map getData(Map controllerMap, Map targetMap, List dataNames) throws DSViewException;
    Map getExtendedData(Map controllerMap, Map targetMap, Map dataMap);
}
