package com.valtarex.kelpiePlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.pushpull.PushPullObject;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Finds what an entity string names: "avctRoot|port,type,rip" for a target on a RIP of the appliance and
 * "avctRoot|port,type,rip|channel,type,channel" for a target on a channel of a cascaded switch (the form of the
 * status and session keys).
 */
public class PushPullHelper
{
    /** The name push for szEntity of the unit, or NmmOperationException when szEntity names no connection. */
    public static PushPullObject parseEntityString(DSViewInterface dsview, Unit unit, String szEntity, String szName)
        throws NmmOperationException
    {
        String[] hops = szEntity.split("\\|");
        if (hops.length < 2 || hops.length > 3 || !hops[0].equals("avctRoot"))
            throw new NmmOperationException("Bad entity string: " + szEntity);
        String[] first = hops[1].split(",", -1);
        String[] second = hops.length == 3 ? hops[2].split(",", -1) : null;
        if (first.length != 3 || (second != null && second.length != 3))
            throw new NmmOperationException("Bad entity string: " + szEntity);
        return new PushPullObject(unit, first[0], first[2], second == null ? null : second[2], szName);
    }

    /** The target on szRip (and szChannel of the switch on it, if any) among the appliance's connections, or null. */
    public static Unit getKvmTargetUnit(Unit unit, String szRip, String szChannel)
    {
        Map zEnd = findZEnd(unit.getEntityMap(), szRip);
        Map channelEnd = zEnd == null ? null : findZEnd(zEnd, szChannel);
        // a target on the RIP itself has no switch channels
        return channelEnd != null ? new Unit(channelEnd) : zEnd == null ? null : new Unit(zEnd);
    }

    /** The unit at the end of the connection szId of the entity ("AvctZConnections"), held there or by oid. */
    private static Map findZEnd(Map entity, String szId)
    {
        List conns = (List) entity.get("AvctZConnections");
        for (Iterator iter = conns == null ? null : conns.iterator(); iter != null && iter.hasNext();) {
            Map conn = (Map) iter.next();
            if (szId != null && szId.equals(String.valueOf(conn.get("AvctIdentifier")))) {
                Object zEnd = conn.get("AvctZEnd");
                return zEnd instanceof Long ? new Unit(null, ((Long) zEnd).longValue()).getEntityMap() : (Map) zEnd;
            }
        }
        return null;
    }
}
