// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

/** What the host hands the plug-in in setup: its services. */
public interface DSViewInterface
{
    UtilityService getUtilityService();
    RepositoryService getRepositoryService();
}
