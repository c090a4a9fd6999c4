/*
 * Pairs a display name with a payload value. Identity and ordering follow different fields: equals
 * and hashCode use only the value, while compareTo orders by name, so two entries can compare as 0
 * yet be unequal. toString yields the name for display.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.util.InterfaceStringComparable;

public class NameValue implements InterfaceStringComparable, Comparable
{
    private String m_szName;
    private Object m_value;
    
    public NameValue(String szName, Object value)
    {
        m_szName = szName;
        m_value  = value;
    }
    
    public String getName()
    {
        return m_szName;
    }
    public void setName(String szName)
    {
        m_szName = szName;
    }

    public Object getValue()
    {
        return m_value;
    }
    
    public void setValue(Object oValue)
    {
        m_value = oValue;
    }
    
    public String toString()
    {
        return m_szName;
    }
    
    public boolean equals(Object obj)
    {
        boolean bResult;
        // A null value on either side makes the result false, even when both values are null or
        // obj is this very entry. Names are never compared.
        if((obj == null) || !(obj instanceof NameValue) || (m_value == null) || (((NameValue)obj).getValue() == null))
        {
            bResult = false;
        }
        else
            bResult = m_value.equals(((NameValue)obj).getValue());
        return bResult;
    }
    
    public int hashCode()
    {
        // Hashes the value alone, matching equals. Entries with a null value all hash to -1.
        return (m_value == null) ? -1 : m_value.hashCode();
    }
    
    public int compareTo(Object obj)
    {
        // Orders by name only. For example, "apple" sorts before "banana" whatever their values. A
        // non-NameValue argument compares as 0.
        if(obj instanceof NameValue)
            return m_szName.compareTo(((NameValue)obj).m_szName);
        else
            return 0;
    }
    
    public boolean isStringComparable()
    {
        return true;
    }
}
