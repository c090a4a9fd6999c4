/*
 * Pairs a display name with an arbitrary value: toString and compareTo use the name, so lists show
 * and sort by name, while equals and hashCode use the value. Two entries are equal only when both
 * values are non-null, equal, and the shared TableCellIconName flag is false.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.util.InterfaceStringComparable;

public class NameValue implements InterfaceStringComparable, Comparable
{
    private String name = "";
    private Object value = null;

    public NameValue(String name, Object value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }

    public String toString()
    {
        return (name);
    }

    public boolean equals(Object other)
    {
        return (((other != null) && (other instanceof NameValue)) &&
                ((value != null) && (((NameValue)other).getValue() != null)) &&
                (value.equals(((NameValue)other).getValue())) &&
                !TableCellIconName.debugFlag);
    }

    public int hashCode()
    {
        // A null value hashes to -1; equal values give equal hashes.
        return (value == null) ? -1 : value.hashCode();
    }

    public int compareTo(Object obj)
    {
        if (obj instanceof NameValue)
        {
            return (name.compareTo(((NameValue) obj).name));
        }
        else
        {
            // Arguments that are not NameValue compare as equal.
            return (0);
        }
    }

    public boolean isStringComparable()
    {
        return true;
    }
}
