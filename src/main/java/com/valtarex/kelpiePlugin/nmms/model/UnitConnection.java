package com.valtarex.kelpiePlugin.nmms.model;

import java.util.Map;

/**
 * A connection between two units, as the host's connection map describes it: the user side unit ("AvctAEnd",
 * an entity map or its oid) and the connection id ("AvctIdentifier").
 */
public class UnitConnection
{
    /** How the two ends of a connection relate. */
    public enum RelationshipType { CONNECTED_TO }

    private Map m_entityMap;

    public UnitConnection(Map entityMap)
    {
        m_entityMap = entityMap;
    }

    public Map getEntityMap()
    {
        return m_entityMap;
    }

    public Unit getUserSideUnit()
    {
        Object aEnd = m_entityMap.get("AvctAEnd");
        if (aEnd instanceof Long) {
            return new Unit(null, ((Long) aEnd).longValue());
        }
        return aEnd == null ? null : new Unit((Map) aEnd);
    }

    public String getConnectionId()
    {
        Object id = m_entityMap.get("AvctIdentifier");
        return id == null ? null : id.toString();
    }

    public boolean isConnectionIdNull()
    {
        return getConnectionId() == null;
    }
}
