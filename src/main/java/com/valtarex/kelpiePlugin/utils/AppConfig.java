package com.valtarex.kelpiePlugin.utils;

/**
 * Switches of the plug-in read from its settings (PluginGlobalProperties).
 */
public class AppConfig
{
    /** The setting szKey as true/false, bDefault when it is not set. */
    public static boolean getBoolean(String szKey, boolean bDefault)
    {
        String szValue = PluginGlobalProperties.getProperty(szKey);
        return szValue == null ? bDefault : Boolean.parseBoolean(szValue.trim());
    }
}
