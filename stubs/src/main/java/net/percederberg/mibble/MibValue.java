/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

/**
 * A value; its text is that of the number or name it holds.
 */
public class MibValue
{
    private Object value;

    public MibValue(Object value)
    {
        this.value = value;
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
