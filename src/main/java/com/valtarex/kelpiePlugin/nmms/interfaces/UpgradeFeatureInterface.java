package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.nmms.model.User;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.io.InputStream;
import java.util.Map;

/**
 * Feature "Upgrade": firmware upgrade of a unit; the result holds "AvctFileStatus" and "AvctReboot".
 */
public interface UpgradeFeatureInterface extends FeatureInterface
{
    Map upgrade(Unit unit, User user, InputStream firmware) throws NmmOperationException;
}
