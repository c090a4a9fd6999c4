/*
 * Declares the control feature: callers can ask whether a named operation applies to a unit and
 * perform it with a parameter map, and both calls fail with NmmOperationException.
 */
package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.util.Map;

/**
 * Feature "Control": operations on a unit ("Reboot", "DeleteOfflineRips", "UpgradeRip", ...).
 */
public interface ControlFeatureInterface extends FeatureInterface
{
    boolean isOperationSupported(String szOperation, Unit unit) throws NmmOperationException;
    void performOperation(Unit unit, String szOperation, Map parameters) throws NmmOperationException;
}
