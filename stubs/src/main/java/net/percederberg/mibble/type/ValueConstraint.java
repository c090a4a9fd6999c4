/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

/**
 * A single allowed value.
 */
public class ValueConstraint implements Constraint
{
    private MibValue value;

    public ValueConstraint(MibValue value)
    {
        this.value = value;
    }

    public MibValue getValue()
    {
        return value;
    }
}
