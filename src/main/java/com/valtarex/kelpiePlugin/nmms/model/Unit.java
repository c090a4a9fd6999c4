package com.valtarex.kelpiePlugin.nmms.model;

import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.kelpiePlugin.services.NmmOperationException;
import com.valtarex.kelpiePlugin.services.NmmService;
import com.valtarex.kelpiePlugin.utils.RepositoryHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A unit (appliance, switch or target) as the host's entity map describes it, with the NMM that manages it.
 */
public class Unit
{
    private Nmm m_nmm;
    private Map m_entityMap;

    /** The unit of a host entity map; its NMM is found by "AvctType" when first asked for. */
    public Unit(Map entityMap)
    {
        this(null, entityMap);
    }

    public Unit(Nmm nmm, Map entityMap)
    {
        m_nmm = nmm;
        m_entityMap = entityMap == null ? Collections.EMPTY_MAP : entityMap;
    }

    /** The unit the host's repository holds under oid. */
    public Unit(Nmm nmm, long oid)
    {
        this(nmm, RepositoryHandler.getInstance().getEntity(oid));
    }

    public Nmm getNmm() throws NmmOperationException
    {
        if (m_nmm == null) {
            m_nmm = NmmService.getInstance().findNmmByEntityType((String) m_entityMap.get("AvctType"));
        }
        return m_nmm;
    }

    public long getOid()
    {
        return ((Long) m_entityMap.get("AvctOid")).longValue();
    }

    public String getName()
    {
        return (String) m_entityMap.get("AvctName");
    }

    public String getIpAddress()
    {
        return (String) m_entityMap.get("AvctAddress");
    }

    public boolean isAppliance()
    {
        List categories = (List) m_entityMap.get("AvctCategory");
        return categories != null && categories.contains("avctCategoryAppliance");
    }

    public Map getEntityMap()
    {
        return m_entityMap;
    }

    /** The connections on the user side of this unit ("AvctAConnections"), each leading to the unit above. */
    public List<UnitConnection> getUserSideUnitMappings()
    {
        List<UnitConnection> list = new ArrayList<UnitConnection>();
        List conns = (List) m_entityMap.get("AvctAConnections");
        if (conns != null) {
            for (Iterator iter = conns.iterator(); iter.hasNext();) {
                list.add(new UnitConnection((Map) iter.next()));
            }
        }
        return list;
    }

    public String toString()
    {
        return m_entityMap.toString();
    }
}
