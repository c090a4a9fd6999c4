/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.value;

import net.percederberg.mibble.MibValue;

/**
 * One component of an OID, linked to the component before it.
 */
public class ObjectIdentifierValue extends MibValue
{
    private ObjectIdentifierValue parent;
    private int value;

    private ObjectIdentifierValue(ObjectIdentifierValue parent, int value)
    {
        super(Integer.valueOf(value));
        this.parent = parent;
        this.value = value;
    }

    /**
     * @return the value of the last component of an OID, null for an empty OID.
     */
    public static ObjectIdentifierValue of(int[] oid)
    {
        ObjectIdentifierValue v = null;
        for (int i = 0; oid != null && i < oid.length; i++)
        {
            v = new ObjectIdentifierValue(v, oid[i]);
        }
        return v;
    }

    public ObjectIdentifierValue getParent()
    {
        return parent;
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        return (parent == null) ? "" + value : parent + "." + value;
    }
}
