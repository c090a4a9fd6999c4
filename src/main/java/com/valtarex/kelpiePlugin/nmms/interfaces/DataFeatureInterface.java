package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.util.Map;
import java.util.Set;

/**
 * Feature "Data": values of a unit by name; a "name[]" gives a map of index to value.
 */
public interface DataFeatureInterface extends FeatureInterface
{
    Map get(Unit unit, Set names) throws NmmOperationException;
}
