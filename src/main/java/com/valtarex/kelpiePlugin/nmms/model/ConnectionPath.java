package com.valtarex.kelpiePlugin.nmms.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The connections from the appliance down to a target, the appliance's first.
 */
public class ConnectionPath
{
    private List m_connections = new ArrayList();

    public ConnectionPath(UnitConnection connection)
    {
        m_connections.add(connection);
    }

    public ConnectionPath(UnitConnection upper, UnitConnection lower)
    {
        m_connections.add(upper);
        m_connections.add(lower);
    }

    public Iterator iterator()
    {
        return m_connections.iterator();
    }
}
