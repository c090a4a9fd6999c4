package com.valtarex.kelpiePlugin.utils;

import com.valtarex.kelpiePlugin.helpers.PluginAsmpHelper;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

    /**
     * Reads the unit's MIB variables named by the keys of propertyColumns over ASMP and sets each value in the
     * unit's extended properties ("AvctExtendedProperties") under the column the map names for it.
     */
    public static void updateExtProperties(Unit unit, Map propertyColumns)
    {
        Map entityMap = unit.getEntityMap();
        try {
            Map values = PluginAsmpHelper.getMibData(entityMap, new ArrayList(propertyColumns.keySet()));
            Map extProperties = (Map) entityMap.get("AvctExtendedProperties");
            if (extProperties == null) {
                extProperties = new HashMap();
                entityMap.put("AvctExtendedProperties", extProperties);
            }
            for (Iterator iter = propertyColumns.entrySet().iterator(); iter.hasNext();) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object value = values.get(entry.getKey());
                if (value != null) {
                    setDSRDefinedColumnValue(extProperties, (String) entry.getValue(), value.toString());
                }
            }
        } catch (Exception ex) {
            Trace.logError("PluginUtils", "updateExtProperties(): " + propertyColumns.keySet(), ex);
        }
    }
}
