/*
 * Checks that a value is a String whose length lies in an inclusive range, with equality and
 * hashing defined by the two bounds.
 */
package com.valtarex.protocols.snmp;

public class StringLengthMibConstraint implements MibConstraint {

    public StringLengthMibConstraint(int i, int j)
    {
        minLength = i;
        maxLength = j;
    }

    public int getMinLength()
    {
        return minLength;
    }

    public int getMaxLength()
    {
        return maxLength;
    }

    /**
     * Null and non-String values fail. With bounds 1 and 4, "abcd" passes and "" fails, and if the
     * minimum exceeds the maximum, nothing passes.
     */
    public boolean isValid(Object obj)
    {
        return obj instanceof String && ((String)obj).length() >= getMinLength() && ((String)obj).length() <= getMaxLength();
    }

    /**
     * Equal objects have equal bounds and therefore equal sums, which keeps hashCode consistent
     * with equals; bounds (1,4) and (2,3) still share a hash.
     */
    public int hashCode()
    {
        return minLength + maxLength;
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof StringLengthMibConstraint) && ((StringLengthMibConstraint)obj).minLength == minLength && ((StringLengthMibConstraint)obj).maxLength == maxLength;
    }

    private int minLength;
    private int maxLength;

}
