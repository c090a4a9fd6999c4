package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.io.InputStream;

/**
 * Feature "ConfigFile": backup and restore of a unit's files (kind 1 configuration, 2 user database).
 */
public interface ConfigFileFeatureInterface extends FeatureInterface
{
    byte[] retrieveFile(Unit unit, int nKind) throws NmmOperationException;
    /** Returns whether the unit must reboot. */
    boolean restoreFile(Unit unit, InputStream input, int nKind) throws NmmOperationException;
}
