/*
 * Serves the get, getNext and set calls of AbstractMibAccess by passing the var binds, together
 * with the one ThreadAsmpSession fixed at construction, to AsmpSnmpHelper.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.AbstractMibAccess;
import com.valtarex.protocols.snmp.SnmpResponse;
import com.valtarex.protocols.snmp.VarBindList;

public class AsmpMibAccess extends AbstractMibAccess
{
    /**
     * Set once by the constructor; every request made through this object goes over this same
     * session.
     */
    private ThreadAsmpSession session = null;

    public AsmpMibAccess(ThreadAsmpSession session)
    {
        this.session = session;
    }

    protected SnmpResponse get(VarBindList varBinds)
    {
        return AsmpSnmpHelper.get(varBinds, session);
    }

    protected SnmpResponse getNext(VarBindList varBinds)
    {
        return AsmpSnmpHelper.getNext(varBinds, session);
    }

    protected SnmpResponse set(VarBindList varBinds)
    {
        return AsmpSnmpHelper.set(varBinds, session);
    }

    public ThreadAsmpSession getSession()
    {
        return session;
    }
}
