/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;

/**
 * REAL (no SMI type maps to it).
 */
public class RealType extends MibType
{
    public RealType()
    {
        super(null);
    }
}
