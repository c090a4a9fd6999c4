/*
 * Immutable holder pairing an icon resource path and a display name with an arbitrary payload
 * value, drawn by ListCellRendererIconName.
 */
package com.valtarex.lib.gui.renderers;

public class IconNameValue
{
    private String m_szIcon;
    private String m_szName;
    private Object m_value;
    
    public IconNameValue(String szIcon, String szName, Object value)
    {
        m_szIcon = szIcon;
        m_szName = szName;
        m_value  = value;
    }
    
    public String getIcon()
    {
        return m_szIcon;
    }

    public String getName()
    {
        return m_szName;
    }

    public Object getValue()
    {
        return m_value;
    }
}
