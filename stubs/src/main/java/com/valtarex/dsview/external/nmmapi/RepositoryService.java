// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/** The host's repository of entity maps (units, connections), by "AvctOid". */
public interface RepositoryService
{
    Map getEntity(long oid);
}
