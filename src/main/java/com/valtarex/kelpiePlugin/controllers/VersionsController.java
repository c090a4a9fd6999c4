/*
 * Reads a controller's version table and returns its application and boot versions under the keys
 * AvctVersionApp and AvctVersionBoot. getVersionMap fetches MIB values using this form's panel.
 * Each versionsList row holds a name followed by a version, and only rows named Application or
 * Boot, in any letter case, are kept.
 */
package com.valtarex.kelpiePlugin.controllers;

import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VersionsController extends BaseController {
    public static final String FORMID = "versionInfo";
    public static final String TRACE_CONTEXT = "VersionsController";

    static {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public static Map getVersionMap(Map controllerMap) {
    	Map versionMap = new HashMap();

        // get panel
        PanelDefinition panel = PanelDefinition.getPanelDefinition(FORMID);

        // Any failure is printed and the map built so far is returned, so a caller may get an
        // empty map or one with a single key.
        try {
            Map mibValues = PluginAsmpHelper.getMibData(controllerMap, panel, "");

            Map versionsList = (Map) mibValues.get("versionsList");

            if (versionsList != null) {
                // loop through and mark the current versions - if any
                Iterator iter = versionsList.values().iterator();
                while (iter.hasNext()) {
                    ArrayList versions = (ArrayList) iter.next();

                    // A later row with the same name overwrites the earlier entry.
                    if (((String)versions.get(0)).equalsIgnoreCase("Application")) {
                    	versionMap.put("AvctVersionApp", versions.get(1));
                    }

                    if (((String)versions.get(0)).equalsIgnoreCase("Boot")) {
                    	versionMap.put("AvctVersionBoot", versions.get(1));
                    }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return versionMap;
    }
}
