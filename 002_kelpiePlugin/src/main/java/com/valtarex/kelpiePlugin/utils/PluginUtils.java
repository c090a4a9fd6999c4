package com.valtarex.kelpiePlugin.utils;

import java.util.Map;

/**
 * Helpers for the host's entity maps.
 */
public class PluginUtils
{
    /** Sets the value of a column the plug-in defines (e.g. "column.customized.mpuDhcp") in a unit's extended properties. */
    public static void setDSRDefinedColumnValue(Map extProperties, String szColumn, String szValue)
    {
        extProperties.put(szColumn, szValue);
    }
}
