package com.valtarex.protocols.snmp;

/**
 * Integer MIB constraint (various values)
 */
public class IntMibConstraint
    implements MibConstraint
{
    private int value;
    
    /**
     * Constructor.
     * @param value Valid integer.
     */
    public IntMibConstraint(int value)
    {
        this.value = value;
    }
    
    /**
     * Returns the valid integer.
     * @return Valid integer value.
     */
    public int getValue()
    {
        return value;
    }
    
    /* (non-Javadoc)
     * @see com.valtarex.protocols.snmp.MibConstraint#isValid(java.lang.Object)
     */
    public boolean isValid(Object obj)
    {
        if (obj instanceof String)
        {
            return obj.equals("" + value);
        }
        if (obj instanceof Number)
        {
            return (((Number)obj).intValue() == value);
        }
        return false;
    }
    
    public int hashCode()
    {
        return value;
    }
    
    public boolean equals(Object obj)
    {
        return ((obj instanceof IntMibConstraint) &&
            (((IntMibConstraint)obj).value == value));
    }
}
