/* Stand-in for the mibble library (net.percederberg.mibble, not served by Maven Central): only the members the
 * project's MibbleLoader calls; the MIB files are parsed by jsmiparser. */
package net.percederberg.mibble.type;

/**
 * A constraint on the values of a type.
 */
public interface Constraint
{
}
