package com.valtarex.protocols.snmp;

/**
 * Integer Range MIB constraint (min/max values)
 */
public class IntRangeMibConstraint
    implements MibConstraint
{
    private int low;
    private int high;
    
    /**
     * Constructor.
     * @param low Low value of the range.
     * @param high High value of the range.
     */
    public IntRangeMibConstraint(int low, int high)
    {
        this.low = low;
        this.high = high;
    }
    
    /**
     * Returns the low value of the range.
     * @return Low value of the range.
     */
    public int getLow()
    {
        return low;
    }
    
    /**
     * Returns the high value of the range.
     * @return High value of the range.
     */
    public int getHigh()
    {
        return high;
    }
    
    /* (non-Javadoc)
     * @see com.valtarex.protocols.snmp.MibConstraint#isValid(java.lang.Object)
     */
    public boolean isValid(Object obj)
    {
        if (obj instanceof String)
        {
            try
            {
                int num = Integer.parseInt((String)obj);
                return (num >= low && num <= high);
            }
            catch (NumberFormatException ex)
            {
                return false;
            }
        }
        if (obj instanceof Number)
        {
            return (((Number)obj).intValue() >= low && ((Number)obj).intValue() <= high);
        }
        return false;
    }
    
    public int hashCode()
    {
        return low + high;
    }
    
    public boolean equals(Object obj)
    {
        return ((obj instanceof IntRangeMibConstraint) &&
                (((IntRangeMibConstraint)obj).low == low) &&
                (((IntRangeMibConstraint)obj).high == high));
    }
}
