/*
 * Declares discovery in three forms: by filter and gatherer maps, by an existing Unit, and over a
 * range that yields a list. Each form returns DiscoveredUnit objects whose connections lead to the
 * units below them.
 */
package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.kelpiePlugin.nmms.model.Unit;
import com.valtarex.kelpiePlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

/**
 * Feature "Discover": finds an appliance and what is connected to it.
 */
public interface DiscoverFeatureInterface extends FeatureInterface
{
    DiscoveredUnit discover(Map filterAttributeConfigMap, Map osGathererMap) throws NmmOperationException;
    DiscoveredUnit discover(Unit toDiscover) throws NmmOperationException;
    List<DiscoveredUnit> discoverByRange(Map filterAttributeConfigMap, Map osGathererMap) throws NmmOperationException;
}
