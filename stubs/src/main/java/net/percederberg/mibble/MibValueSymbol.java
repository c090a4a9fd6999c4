/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

/**
 * A named value: an OID with its type, or a named number of an INTEGER or BITS type.
 */
public class MibValueSymbol extends MibSymbol
{
    private Mib mib;
    private MibValue value;
    private MibType type;

    public MibValueSymbol(String name, Mib mib, MibValue value, MibType type)
    {
        super(name);
        this.mib = mib;
        this.value = value;
        this.type = type;
    }

    public Mib getMib()
    {
        return mib;
    }

    public MibValue getValue()
    {
        return value;
    }

    public MibType getType()
    {
        return type;
    }
}
