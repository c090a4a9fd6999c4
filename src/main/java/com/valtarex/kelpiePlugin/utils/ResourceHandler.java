package com.valtarex.kelpiePlugin.utils;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.lib.debug.Trace;

/**
 * The plug-in's access to the host's resource strings, made in setup and shared by every class.
 */
public class ResourceHandler
{
    private static ResourceHandler s_instance;

    private UtilityService m_utilityService;

    private ResourceHandler(UtilityService utilityService)
    {
        m_utilityService = utilityService;
    }

    public static ResourceHandler createHandler(UtilityService utilityService)
    {
        s_instance = new ResourceHandler(utilityService);
        return s_instance;
    }

    public static ResourceHandler getInstance()
    {
        return s_instance;
    }

    /** The resource string of szKey, null when the host has none. */
    public String getResource(String szKey)
    {
        try {
            return m_utilityService.getResource(szKey);
        } catch (DSViewException ex) {
            Trace.logError("ResourceHandler", "getResource(): " + szKey, ex);
            return null;
        }
    }
}
