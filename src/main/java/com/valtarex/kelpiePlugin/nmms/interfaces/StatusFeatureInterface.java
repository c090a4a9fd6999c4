package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.UnitStatus;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Feature "Status": the status of a unit and of its connections.
 */
public interface StatusFeatureInterface extends FeatureInterface
{
    UnitStatus getStatusInformation(Unit unit, Map ripInfo) throws NmmOperationException;
}
