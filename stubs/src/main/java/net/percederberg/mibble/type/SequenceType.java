/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

/**
 * SEQUENCE: the syntax of a table row.
 */
public class SequenceType extends MibType
{
    public SequenceType()
    {
        super(null);
    }
}
