/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.snmp;

/**
 * The MAX-ACCESS (or ACCESS) of an object type; null stands for the kinds that give no access.
 */
public class SnmpAccess
{
    public static final SnmpAccess READ_ONLY = new SnmpAccess("read-only");
    public static final SnmpAccess READ_WRITE = new SnmpAccess("read-write");
    public static final SnmpAccess READ_CREATE = new SnmpAccess("read-create");
    public static final SnmpAccess WRITE_ONLY = new SnmpAccess("write-only");

    private static final SnmpAccess[] ALL = { READ_ONLY, READ_WRITE, READ_CREATE, WRITE_ONLY };

    private String name;

    private SnmpAccess(String name)
    {
        this.name = name;
    }

    static SnmpAccess of(String name)
    {
        for (SnmpAccess a : ALL)
        {
            if (a.name.equalsIgnoreCase(name))
            {
                return a;
            }
        }
        return null;
    }
}
