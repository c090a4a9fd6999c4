package com.valtarex.protocols.socket;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache with a maximum number of elements. When new elements are added, the eldest are removed.
 */
final class LruCache extends LinkedHashMap 
{
	LruCache(int initialCapacity, float loadFactor, boolean isLRU) 
	{
		super(initialCapacity, loadFactor, isLRU);
	}

	protected boolean removeEldestEntry(Map.Entry entry) 
	{
		return size() >= SSLHelper.getLimit();
	}
}
