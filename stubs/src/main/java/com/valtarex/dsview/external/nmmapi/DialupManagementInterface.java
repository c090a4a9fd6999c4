// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

/** Dial-up management; the plug-in offers none. */
public interface DialupManagementInterface
{
}
