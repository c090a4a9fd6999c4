package com.valtarex.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * Implements a facility for applying a localization context to a particular
 * thread.
 * 
 * The <code>ThreadLocalization.getBundle</code> methods return bundles which
 * search a list of candidate bundles, derived from the locales of the thread
 * in priority order, and use the first candidate containing the requested
 * key. Candidates are loaded lazily, either as classes or as properties
 * resources, and cached per classloader.
 */
public class ThreadLocalization
{
    private static final ThreadLocal localizations = new ThreadLocal();

    /**
     * Sets the translation locale for the current thread. This locale will have
     * precedence over any default locale.
     * 
     * @param locale the locale which should be used for translations
     *            (<code>null</code> to clear the context).
     */
    public static void setLocale(Locale locale)
    {
        setLocales(locale == null ? null : new Locale[] { locale });
    }

    /**
     * Sets the translation locales for the current thread. These locales will
     * have precedence over any default locale (they will be tried in order from
     * highest to lowest priority).
     * 
     * @param locales the locales which should be used for translations
     *            (<code>null</code> to use the default locale).
     */
    public static void setLocales(Locale[] locales)
    {
        ThreadLocalization thisThreadsLocalization = (ThreadLocalization) localizations.get();

        // if this thread hasn't setup a localization context previously, set one up
        if (thisThreadsLocalization == null)
        {
            thisThreadsLocalization = new ThreadLocalization();

            localizations.set(thisThreadsLocalization);
        }

        thisThreadsLocalization.applyLocales(locales);
    }

    /**
     * Sets the time zone for the current thread. This time zone will have
     * precedence over any default time zone.
     * 
     * @param timeZone the time zone which should be used by this thread
     *            (<code>null</code> to clear the context).
     */
    public static void setTimeZone(TimeZone timeZone)
    {
        ThreadLocalization thisThreadsLocalization = (ThreadLocalization) localizations.get();

        // if this thread hasn't setup a localization context previously, set one up
        if (thisThreadsLocalization == null)
        {
            thisThreadsLocalization = new ThreadLocalization();

            localizations.set(thisThreadsLocalization);
        }

        thisThreadsLocalization.applyTimeZone(timeZone);
    }

    /**
     * Returns the locale associated with this thread. If this thread does not
     * have its own locale associated to it, the default JVM locale is returned.
     * 
     * @return the locale associated with this thread
     */
    public static Locale getLocale()
    {
        ThreadLocalization thisThreadsLocalization = (ThreadLocalization) localizations.get();

        // if this thread hasn't setup a localization context, return the default
        if (thisThreadsLocalization == null)
        {
            return Locale.getDefault();
        }

        return thisThreadsLocalization.resolveLocales()[0];
    }

    /**
     * Returns the locales associated with this thread. If this thread does not
     * have its own locale associated to it, the default JVM locale is returned.
     * 
     * @return the locales associated with this thread
     */
    public static Locale[] getLocales()
    {
        ThreadLocalization thisThreadsLocalization = (ThreadLocalization) localizations.get();

        // if this thread hasn't setup a localization context, return the default
        if (thisThreadsLocalization == null)
        {
            return new Locale[] { Locale.getDefault() };
        }

        return thisThreadsLocalization.resolveLocales();
    }

    /**
     * Returns the time zone associated with this thread. If this thread does not
     * have its own time zone associated to it, the default JVM time zone is
     * returned.
     * 
     * @return the time zone associated with this thread
     */
    public static TimeZone getTimeZone()
    {
        ThreadLocalization thisThreadsLocalization = (ThreadLocalization) localizations.get();

        // if this thread hasn't setup a localization context, return the default
        if (thisThreadsLocalization == null)
        {
            return TimeZone.getDefault();
        }

        return thisThreadsLocalization.resolveTimeZone();
    }

    /**
     * Returns the resource bundle matching the baseName using the context
     * classloader and the locales associated with this thread. Lookups on the
     * returned <code>ResourceBundle</code> search the candidate bundles in
     * priority order and return the value from the first one with that key.
     * 
     * @param baseName the base name of the resource bundle, a fully qualified
     *            class name
     * @return a resource bundle for the given base name and the locales of this
     *         thread and the context class loader
     * @see ResourceBundle#getBundle(java.lang.String)
     */
    public static ResourceBundle getBundle(String baseName)
    {
        return getBundle(baseName, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Returns the resource bundle matching the baseName using the given
     * classloader and the locales associated with this thread. Lookups on the
     * returned <code>ResourceBundle</code> search the candidate bundles in
     * priority order and return the value from the first one with that key.
     * 
     * @param baseName the base name of the resource bundle, a fully qualified
     *            class name
     * @param loader the class loader from which to load the resource bundle
     * @return a resource bundle for the given base name and the locales of this
     *         thread and the given class loader
     * @see ResourceBundle#getBundle(java.lang.String)
     */
    public static ResourceBundle getBundle(String baseName, ClassLoader loader)
    {
        return new CandidateResourceBundle(baseName, getLocales(), loader);
    }

    private ThreadLocalization()
    {
        // prevent direct instantiation
    }

    private TimeZone resolveTimeZone()
    {
        // if no user preference, then return the standard default timezone
        if (timeZone != null)
        {
            return timeZone;
        }

        return TimeZone.getDefault();
    }

    private Locale[] resolveLocales()
    {
        // if no user preference, then return the standard default locale
        if (locales != null)
        {
            return locales;
        }

        return new Locale[] { Locale.getDefault() };
    }

    private void applyTimeZone(TimeZone timeZone)
    {
        // if the context has been restored to default then make an
        // attempt to clear the context
        if (timeZone == null || timeZone.equals(TimeZone.getDefault()))
        {
            this.timeZone = null;

            if (locales == null)
            {
                localizations.set(null);
            }
        }
        this.timeZone = timeZone;
    }

    private void applyLocales(Locale[] locales)
    {
        // if the context has been restored to default then make an
        // attempt to clear the context
        if (locales == null || locales.length == 0
                || (locales.length == 1 && locales[0].equals(Locale.getDefault())))
        {
            this.locales = null;

            if (timeZone == null)
            {
                localizations.set(null);
            }
        }
        else
        {
            this.locales = locales;
        }
    }

    private static ResourceBundle loadBundle(String baseName, ClassLoader loader)
    {
        Map bundleCache;

        synchronized (ThreadLocalization.bundleCache)
        {
            bundleCache = (Map) ThreadLocalization.bundleCache.get(loader);

            if (bundleCache == null)
            {
                bundleCache = new HashMap();

                ThreadLocalization.bundleCache.put(loader, bundleCache);
            }
        }

        synchronized (bundleCache)
        {
            if (bundleCache.containsKey(baseName))
            {
                return (ResourceBundle) bundleCache.get(baseName);
            }
        }

        ResourceBundle bundle = null;

        // try to load the resource bundle as a class (use the first by preference)
        if (bundle == null)
        {
            try
            {
                bundle = (ResourceBundle) loader.loadClass(baseName).newInstance();
            }
            catch (Exception e)
            {
            }
        }

        // if not a class then try to load properties (use things in first by preference)
        if (bundle == null)
        {
            String resourceName = baseName.replace('.', '/') + ThreadLocalization.bundleSuffix;

            InputStream input = null;

            try
            {
                input = loader.getResourceAsStream(resourceName);

                if (input == null)
                {
                    input = loader.getResourceAsStream("" + resourceName);
                }

                if (input != null)
                {
                    bundle = new PropertyResourceBundle(input);
                }
            }
            // bad resource file
            catch (IOException e)
            {
            }
            // ensure the file is closed
            finally
            {
                try
                {
                    input.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        // store the bundle under the basename (doesn't keep loading the same thing over and over)
        synchronized (bundleCache)
        {
            bundleCache.put(baseName, bundle);
        }

        return bundle;
    }

    static ResourceBundle loadCachedBundle(String baseName, ClassLoader loader)
    {
        return loadBundle(baseName, loader);
    }

    private static final String fromKeyChars(char[] key)
    {
        char[] text = key;

        for (int i = 0, j = text.length; i < j; ++i)
        {
            int k;

            switch (i % 5)
            {
                case 0:
                    k = 46;
                    break;

                case 1:
                    k = 101;
                    break;

                case 2:
                    k = 94;
                    break;

                case 3:
                    k = 61;
                    break;

                default:
                    k = 50;
                    break;
            }

            text[i] ^= k;
        }

        return new String(text).intern();
    }

    private static char[] toKeyChars(String key)
    {
        char[] text = key.toCharArray();

        if (text.length == 1)
        {
            text[0] ^= 0x32;
        }

        return text;
    }

    private static Map bundleCache = new HashMap();
    private static final String bundleSuffix = fromKeyChars(toKeyChars(""));

    private Locale[] locales = null;
    private TimeZone timeZone = null;

}
