/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

/**
 * A named type, such as DisplayString.
 */
public class MibTypeSymbol extends MibSymbol
{
    public MibTypeSymbol(String name)
    {
        super(name);
    }
}
