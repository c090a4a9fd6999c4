package com.valtarex.lib.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The empty bundle ResourceManager uses when no bundle of the base name can be loaded:
 * every lookup misses, so ResourceManager hands back the marked key.
 */
class FallbackResourceBundle extends ResourceBundle
{
    private final String baseName;
    private final Locale locale;

    FallbackResourceBundle(ResourceManager manager, String baseName, Locale locale)
    {
        this.baseName = baseName;
        this.locale = locale;
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    @Override
    protected Object handleGetObject(String key)
    {
        return null;
    }

    @Override
    public Enumeration getKeys()
    {
        return Collections.emptyEnumeration();
    }

    @Override
    public String toString()
    {
        return baseName;
    }
}
