// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The properties of one form (deck or card): values, value lists, option maps and prompt classifications. */
public class FormData
{
    private Map m_values = new LinkedHashMap();
    private Map m_options = new HashMap();
    private Map m_classifications = new HashMap();

    public String getPropertyValue(String szProperty) { Object o = m_values.get(szProperty); return o instanceof List ? null : (String) o; }
    public void setPropertyValue(String szProperty, String szValue) { m_values.put(szProperty, szValue); }
    public List getPropertyValues(String szProperty) { Object o = m_values.get(szProperty); return o instanceof List ? (List) o : null; }
    public void setPropertyValues(String szProperty, List values) { m_values.put(szProperty, values); }
    public Collection getPropertyNames() { return m_values.keySet(); }

    /** The live options map of a property (option -> label, or row index -> columns for a table). */
    public Map getPropertyOptionsMap(String szProperty)
    {
        Map options = (Map) m_options.get(szProperty);
        if (options == null) {
            options = new LinkedHashMap();
            m_options.put(szProperty, options);
        }
        return options;
    }

    /** Every property's options (property -> options map); the host's view of them. */
    public Map getOptions() { return m_options; }

    /** The live map of prompt -> classification (e.g. "numberspinner"). */
    public Map getPromptClassificationsMap() { return m_classifications; }
}
