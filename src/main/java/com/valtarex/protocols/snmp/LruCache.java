package com.valtarex.protocols.snmp;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({"unchecked"})
class LruCache extends LinkedHashMap
{
    /**
     * LruCache constructor.
     *
     * @param initialCapacity
     * @param loadFactor
     * @param accessOrder
     */
    LruCache(int initialCapacity, float loadFactor, boolean accessOrder)
    {
        super(initialCapacity, loadFactor, accessOrder);
    }

    /**
     * Overrides LinkedHashMap.removeEldestEntry(). This determines if the
     * eldest (LRU) member should be automatically removed.
     *
     * @param eldest
     * @return true if map size is greater than 100
     */
    protected boolean removeEldestEntry(Map.Entry eldest)
    {
        return size() > 100;
    }
}
