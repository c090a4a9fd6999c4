/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

public class MibLoaderException extends Exception
{
    private MibLoaderLog log;

    MibLoaderException(MibLoaderLog log)
    {
        super("MIB loading failed");
        this.log = log;
    }

    public MibLoaderLog getLog()
    {
        return log;
    }
}
