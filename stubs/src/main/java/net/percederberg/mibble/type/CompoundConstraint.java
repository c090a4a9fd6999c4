/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

import java.util.ArrayList;
import java.util.List;

/**
 * Alternative constraints: a value meets one of them.
 */
public class CompoundConstraint implements Constraint
{
    private ArrayList<Constraint> list;

    public CompoundConstraint(List<Constraint> list)
    {
        this.list = new ArrayList<Constraint>(list);
    }

    public ArrayList<Constraint> getConstraintList()
    {
        return list;
    }
}
