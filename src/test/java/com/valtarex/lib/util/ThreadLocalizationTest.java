/*
 * Checks that ThreadLocalization keeps a locale and time zone for each thread and resolves
 * resource bundles from locale candidates, using the nested ListResourceBundle classes. The test
 * sets German and GMT+05:00 on its own thread and confirms that a new thread sees the JVM default
 * locale. It then looks up keys across the German and base bundles. In finally it resets both
 * settings with null, so that later code on this thread sees the defaults again.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import org.junit.Test;

/** Per-thread locale, time zone and bundle lookup through CandidateResourceBundle. */
public class ThreadLocalizationTest
{
    /**
     * Base bundle: it holds a key the German one lacks, so a lookup can be seen falling through.
     */
    public static class Bundle extends java.util.ListResourceBundle
    {
        protected Object[][] getContents()
        {
            return new Object[][] { { "greeting", "Hello" }, { "base", "only in the base bundle" } };
        }
    }

    /**
     * German variant, picked for Locale.GERMANY, and it overrides only greeting.
     */
    public static class Bundle_de extends java.util.ListResourceBundle
    {
        protected Object[][] getContents()
        {
            return new Object[][] { { "greeting", "Hallo" } };
        }
    }

    @Test
    public void perThreadLocaleAndBundle() throws Exception
    {
        Locale other = Locale.getDefault().getLanguage().equals("de") ? Locale.FRANCE : Locale.GERMANY;
        ThreadLocalization.setLocale(Locale.GERMANY);
        ThreadLocalization.setTimeZone(TimeZone.getTimeZone("GMT+05:00"));
        try
        {
            assertEquals(Locale.GERMANY, ThreadLocalization.getLocale());
            assertEquals("GMT+05:00", ThreadLocalization.getTimeZone().getID());
            // another thread keeps the defaults
            final Locale[] seen = new Locale[1];
            // A new thread does not take on the locale set for this one, so it reads the JVM
            // default.
            Thread t = new Thread(() -> seen[0] = ThreadLocalization.getLocale());
            t.start();
            t.join();
            assertEquals(Locale.getDefault(), seen[0]);

            // candidates Bundle_de_DE, Bundle_de, Bundle: the first that has the key answers
            ResourceBundle bundle = ThreadLocalization.getBundle(Bundle.class.getName());
            assertEquals("Hallo", bundle.getString("greeting"));
            assertEquals("only in the base bundle", bundle.getString("base"));
            // Keys are merged across the candidates, and each is counted once: greeting appears in
            // both bundles, base in one.
            assertEquals(2, Collections.list(bundle.getKeys()).size());
            try
            {
                bundle.getString("absent");
                fail();
            }
            catch (MissingResourceException e)
            {
            }
            // a bundle held in a .properties file is not found: the file suffix is a blank entry
            try
            {
                ThreadLocalization.getBundle("com.valtarex.lib.util.TestRes").getString("greeting");
                fail();
            }
            catch (MissingResourceException e)
            {
            }
        }
        finally
        {
            // Null clears the value for this thread, so the getters fall back to the JVM defaults
            // checked after the finally block.
            ThreadLocalization.setTimeZone(null);
            ThreadLocalization.setLocale(null);
        }
        assertEquals(Locale.getDefault(), ThreadLocalization.getLocale());
        assertEquals(TimeZone.getDefault(), ThreadLocalization.getTimeZone());
    }
}
