/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

public abstract class MibSymbol
{
    private String name;

    MibSymbol(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
