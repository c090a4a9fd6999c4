/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;

/**
 * OCTET STRING and the types built on it (DisplayString, IpAddress...), with its size constraint.
 */
public class StringType extends MibType
{
    private Constraint constraint;

    public StringType(MibTypeSymbol ref, Constraint constraint)
    {
        super(ref);
        this.constraint = constraint;
    }

    public Constraint getConstraint()
    {
        return constraint;
    }
}
