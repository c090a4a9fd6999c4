/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import java.util.ArrayList;
import java.util.List;

/**
 * SIZE (...): the lengths allowed, as value and value range constraints.
 */
public class SizeConstraint implements Constraint
{
    private ArrayList<Constraint> values;

    public SizeConstraint(List<Constraint> values)
    {
        this.values = new ArrayList<Constraint>(values);
    }

    public ArrayList<Constraint> getValues()
    {
        return values;
    }
}
