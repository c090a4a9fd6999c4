/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.snmp;

/**
 * The STATUS of an object type.
 */
public class SnmpStatus
{
    public static final SnmpStatus MANDATORY = new SnmpStatus("mandatory");
    public static final SnmpStatus OPTIONAL = new SnmpStatus("optional");
    public static final SnmpStatus CURRENT = new SnmpStatus("current");
    public static final SnmpStatus DEPRECATED = new SnmpStatus("deprecated");
    public static final SnmpStatus OBSOLETE = new SnmpStatus("obsolete");

    private static final SnmpStatus[] ALL = { MANDATORY, OPTIONAL, CURRENT, DEPRECATED, OBSOLETE };

    private String name;

    private SnmpStatus(String name)
    {
        this.name = name;
    }

    static SnmpStatus of(String name)
    {
        for (SnmpStatus s : ALL)
        {
            if (s.name.equalsIgnoreCase(name))
            {
                return s;
            }
        }
        return null;
    }
}
