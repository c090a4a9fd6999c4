/*
 * A LinkedHashMap in insertion order that drops its oldest entry whenever an insert pushes its
 * size above CacheHolder.getMaxEntries().
 */
package com.valtarex.protocols.asxr;

import java.util.LinkedHashMap;
import java.util.Map;

class LruCache extends LinkedHashMap
{
    private final CacheHolder cache;

    LruCache(final CacheHolder cache)
    {
        this.cache = cache;
    }

    public boolean removeEldestEntry(final Map.Entry eldest)
    {
        return this.size() > CacheHolder.getMaxEntries();
    }
}
