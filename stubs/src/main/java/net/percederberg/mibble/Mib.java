/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble;

import java.util.ArrayList;
import java.util.Collection;

import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.value.ObjectIdentifierValue;

import org.jsmiparser.smi.SmiModule;
import org.jsmiparser.smi.SmiObjectType;
import org.jsmiparser.smi.SmiOidValue;
import org.jsmiparser.smi.SmiSymbol;
import org.jsmiparser.smi.SmiType;

/**
 * A loaded MIB module with its symbols.
 */
public class Mib
{
    private String name;
    private Collection<MibSymbol> symbols = new ArrayList<MibSymbol>();

    Mib(SmiModule module)
    {
        name = module.getId();
        for (SmiSymbol s : module.getSymbols())
        {
            if (s instanceof SmiOidValue)
            {
                MibType type = (s instanceof SmiObjectType) ? new SnmpObjectType((SmiObjectType) s) : null;
                symbols.add(new MibValueSymbol(s.getId(), this, ObjectIdentifierValue.of(((SmiOidValue) s).getOid()), type));
            }
            else if (s instanceof SmiType)
            {
                symbols.add(new MibTypeSymbol(s.getId()));
            }
        }
    }

    public String getName()
    {
        return name;
    }

    public Collection<MibSymbol> getAllSymbols()
    {
        return symbols;
    }
}
