/*
 * Holds varbinds in insertion order and gives them back by index or by enumeration. Index access
 * and removal are bounds-checked and throw ExceptionInvalidIndex.
 */
package com.valtarex.protocols.snmp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of varbinds.
 */
public class VarBindList
{
    private Vector m_varBinds = new Vector();

    public VarBindList()
    {
    }

    public void addVarBind(VarBind varBind)
    {
        m_varBinds.addElement(varBind);
    }

    public int size()
    {
        return m_varBinds.size();
    }

    public VarBind varbindAt(int nIndex) throws ExceptionInvalidIndex
    {
        if (nIndex < 0 || nIndex >= m_varBinds.size())
        {
            throw new ExceptionInvalidIndex();
        }
        return (VarBind) m_varBinds.elementAt(nIndex);
    }

    public void removeVarBindAt(int nIndex) throws ExceptionInvalidIndex
    {
        if (nIndex < 0 || nIndex >= m_varBinds.size())
        {
            throw new ExceptionInvalidIndex();
        }
        // Later elements shift down by one, so an index taken before a removal may point to a
        // different varbind afterwards.
        m_varBinds.removeElementAt(nIndex);
    }

    public Enumeration varbinds()
    {
        // The enumeration reads the live vector, so changing the list while iterating affects what
        // it returns.
        return m_varBinds.elements();
    }
}
