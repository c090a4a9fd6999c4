/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

/**
 * SEQUENCE OF: the syntax of a table.
 */
public class SequenceOfType extends MibType
{
    private Constraint constraint;

    public SequenceOfType(Constraint constraint)
    {
        super(null);
        this.constraint = constraint;
    }

    public Constraint getConstraint()
    {
        return constraint;
    }
}
