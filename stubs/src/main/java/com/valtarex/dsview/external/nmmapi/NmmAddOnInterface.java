// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/** The plug-in's entry point: the host calls setup with "dsviewInterface", then asks for the interfaces. */
public interface NmmAddOnInterface
{
    void setup(Map setupMap) throws DSViewException;
    FaultManagementInterface getFaultManagementInterface() throws DSViewException;
    ConfigManagementInterface getConfigManagementInterface() throws DSViewException;
    OperationInterface getOperationInterface() throws DSViewException;
    ToolInterface getToolInterface() throws DSViewException;
    NmmManagementInterface getNmmManagementInterface() throws DSViewException;
    DialupManagementInterface getDialupManagementInterface() throws DSViewException;
    WebRequestInterface getWebRequestInterface() throws DSViewException;
}
