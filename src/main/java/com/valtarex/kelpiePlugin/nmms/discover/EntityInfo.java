package com.valtarex.kelpiePlugin.nmms.discover;

/**
 * One row of the appliance's entity table: an entity and the entity it is layered on.
 */
public class EntityInfo
{
    private int m_nId;
    private int m_nLayeredOnId;
    private String m_szName;
    private int m_nType;

    public EntityInfo(int nId, int nLayeredOnId, String szName, int nType)
    {
        m_nId = nId;
        m_nLayeredOnId = nLayeredOnId;
        m_szName = szName;
        m_nType = nType;
    }
}
