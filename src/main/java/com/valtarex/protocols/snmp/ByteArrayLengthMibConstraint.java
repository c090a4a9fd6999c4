package com.valtarex.protocols.snmp;

/**
 * This class implements <code>MibConstraint</code>
 * and defines a range of the byte array length.
 */
public class ByteArrayLengthMibConstraint implements MibConstraint
{
    private int minLength;
    private int maxLength;

    /**
     * The constructor.
     * @param minLength The minimum allowed array length
     * @param maxLength The maximum allowed array length
     */
    public ByteArrayLengthMibConstraint(int minLength, int maxLength)
    {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * Method used to get the minimum allowed array length
     *
     * @return The minimum allowed array length
     */
    public int getMinLength()
    {
        return minLength;
    }

    /**
     * Method used to get the maximum allowed array length
     *
     * @return The maximum allowed array length
     */
    public int getMaxLength()
    {
        return maxLength;
    }

    /**
     * Checks if the argument value is within this <code>MibConstraint</code>'s accepted range
     * <p>
     * The object value must be <i>byte array</i>
     *
     * @param value Is the object value.
     * The object value must be <i>byte array</i>
     * @return Returns true if the object value is within the accepted range, false otherwise.
     */
    public boolean isValid(Object value)
    {
        if ((((byte[]) value).length >= getMinLength()) &&
            (((byte[]) value).length <= getMaxLength()))
        {
            return true;

        }
        return false;
    }

    /**
     * Returns the hash code of this object, the sum of the minimum and maximum length.
     *
     * @return The hash code of this object
     */
	public int hashCode()
	{
		return (minLength + maxLength);
	}

	/**
	 * This method is used to compare the current object against
     * another <code>MibConstraint</code>
	 * @param o Is the object to be compared with this object.
	 * @return Returns true if the comparation complies, otherwise returns false.
	 */
	public boolean equals(Object o)
	{
	    return ((o instanceof ByteArrayLengthMibConstraint)
    		&& (((ByteArrayLengthMibConstraint) o).minLength == minLength)
    		&& (((ByteArrayLengthMibConstraint) o).maxLength == maxLength));
	}

}
