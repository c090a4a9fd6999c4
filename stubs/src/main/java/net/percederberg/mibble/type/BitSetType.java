/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;

/**
 * BITS, with its named numbers and constraint.
 */
public class BitSetType extends MibType
{
    private MibValueSymbol[] symbols;
    private Constraint constraint;

    public BitSetType(MibTypeSymbol ref, MibValueSymbol[] symbols, Constraint constraint)
    {
        super(ref);
        this.symbols = symbols;
        this.constraint = constraint;
    }

    public MibValueSymbol[] getAllSymbols()
    {
        return symbols;
    }

    public Constraint getConstraint()
    {
        return constraint;
    }
}
