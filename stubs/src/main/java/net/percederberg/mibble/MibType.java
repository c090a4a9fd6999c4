/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

/**
 * A type, with the named type it refers to (null for a plain ASN.1 type).
 */
public class MibType
{
    private MibTypeSymbol referenceSymbol;

    public MibType(MibTypeSymbol referenceSymbol)
    {
        this.referenceSymbol = referenceSymbol;
    }

    public MibTypeSymbol getReferenceSymbol()
    {
        return referenceSymbol;
    }
}
