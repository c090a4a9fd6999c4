/*
 * Static holder of the settings. getProperty reads whatever the last successful init loaded, and
 * the set is empty before any init.
 */
package com.valtarex.kelpiePlugin.utils;

import com.valtarex.lib.debug.Trace;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The plug-in's settings (properties/kelpiePlugin.properties), loaded once through the class loader.
 */
public class PluginGlobalProperties
{
    private static Properties s_properties = new Properties();

    public static void init(String szDirectory, String szFile) throws IOException
    {
        // The directory and file are simply joined, so the directory needs its trailing separator.
        InputStream is = PluginGlobalProperties.class.getClassLoader().getResourceAsStream(szDirectory + szFile);
        if (is == null) {
            throw new FileNotFoundException(szDirectory + szFile);
        }
        try {
            Properties properties = new Properties();
            properties.load(is);
            // The new set is swapped in only after load succeeds, so a failed load keeps the old
            // settings.
            s_properties = properties;
            Trace.logInfo("PluginGlobalProperties", "init(): loaded " + szDirectory + szFile);
        } finally {
            is.close();
        }
    }

    public static String getProperty(String szKey)
    {
        // Returns null for a key that is not set.
        return s_properties.getProperty(szKey);
    }
}
