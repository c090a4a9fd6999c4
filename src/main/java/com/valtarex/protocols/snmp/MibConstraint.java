package com.valtarex.protocols.snmp;

/**
 * A constraint on the values a MIB object accepts.
 */
public interface MibConstraint
{
    /**
     * @param obj Value to check.
     * @return true if the value meets the constraint.
     */
    public boolean isValid(Object obj);
}
