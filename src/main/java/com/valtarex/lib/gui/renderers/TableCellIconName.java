/*
 * Holds a name and an icon resource path for a table cell, drawn by
 * DefaultTableCellRendererIconName. The no-argument constructor starts both as empty strings.
 * Ordering compares the concatenated name and icon text.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

public class TableCellIconName implements Comparable
{
    // read by ListCellRendererNameValue (005)
    public static boolean debugFlag = false;
    private String m_szName;
    private String m_szIcon;

    public TableCellIconName()
    {
        m_szName  = "";
        m_szIcon = "";
    }

    public TableCellIconName(String szName, String szIcon)
    {
        m_szName  = szName;
        m_szIcon = szIcon;
    }

    public String getName()
    {
        return m_szName;
    }

    public String getIcon()
    {
        return m_szIcon;
    }

    public void setName(String szName)
    {
        m_szName  = szName;
    }

    public void setIcon(String szIcon)
    {
        m_szIcon = szIcon;
    }

    public String toString()
    {
        // Joins name then icon with no separator. This string is both the sort key and the text
        // shown if the object is displayed via toString.
        return getName() + getIcon();
    }
    
    public int compareTo(Object obj)
    {
        if(obj instanceof TableCellIconName)
        {
            if(obj == this)
                return 0;
            else
            {
                // Because the strings are joined without a separator, name "ab" with icon "x" and
                // name "a" with icon "bx" both give "abx" and compare as 0.
                String szMe    = TableCellIconName.this.toString();
                String szOther = obj.toString();

                return szMe.compareTo(szOther);
            }
        }
        else
        {
            // A different argument type is logged as an error and treated as equal by falling
            // through to return 0.
            String msg = "Non-compatible type used in comparison";
            Trace.logError("TableCellIconName: ", msg);
        }
        return 0;
    }
}
