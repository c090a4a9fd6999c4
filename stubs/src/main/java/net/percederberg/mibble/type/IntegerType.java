/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibValueSymbol;

/**
 * INTEGER and the other integer types (Integer32, Counter32, Gauge32, TimeTicks...), with its named numbers and constraint.
 */
public class IntegerType extends MibType
{
    private MibValueSymbol[] symbols;
    private Constraint constraint;

    public IntegerType(MibTypeSymbol ref, MibValueSymbol[] symbols, Constraint constraint)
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
