package com.valtarex.kelpiePlugin.helpers;

import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the MIB definitions (MibXmlLoader's XML form) that ship with the plug-in into the MIB tree.
 */
public class PluginMibLoader
{
    private static String s_szMibPath = "";

    public static void setMibPath(String szMibPath)
    {
        s_szMibPath = szMibPath;
    }

    public static void loadMib(String szName) throws IOException
    {
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(s_szMibPath + szName);
        if (is == null) {
            throw new FileNotFoundException(s_szMibPath + szName);
        }
        MibXmlLoader.loadMib(is);
    }
}
