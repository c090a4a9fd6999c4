/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibValue;

/**
 * An allowed range of values, bounds included.
 */
public class ValueRangeConstraint implements Constraint
{
    private MibValue lower;
    private MibValue upper;

    public ValueRangeConstraint(MibValue lower, MibValue upper)
    {
        this.lower = lower;
        this.upper = upper;
    }

    public MibValue getLowerBound()
    {
        return lower;
    }

    public MibValue getUpperBound()
    {
        return upper;
    }
}
