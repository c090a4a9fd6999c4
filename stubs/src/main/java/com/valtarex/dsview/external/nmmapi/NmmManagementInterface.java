// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/** Start and stop of a plug-in; each call returns "AvctNmmOperationalStatus". */
public interface NmmManagementInterface
{
    Map getOperationalStatus() throws DSViewException;
    Map start() throws DSViewException;
    Map stop() throws DSViewException;
    Map upgrade(Map upgradeDataMap) throws DSViewException;
    Map consolidate(Map consolidateDataMap) throws DSViewException;
}
