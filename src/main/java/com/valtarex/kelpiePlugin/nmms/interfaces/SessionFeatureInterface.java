package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.UnitSessionStatus;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Feature "Session": the sessions of a unit (to a target, or all when target is null) and their end.
 */
public interface SessionFeatureInterface extends FeatureInterface
{
    UnitSessionStatus getSessionInformation(Unit unit, Unit target) throws NmmOperationException;
    void disconnectSession(Unit unit, Unit target, Map sessionMap) throws NmmOperationException;
}
