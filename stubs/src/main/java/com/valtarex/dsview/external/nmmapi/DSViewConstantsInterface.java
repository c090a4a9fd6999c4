// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

/** Marker of the host's constants; the plug-in uses none of them. */
public interface DSViewConstantsInterface
{
}
