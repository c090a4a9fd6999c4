package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides a lazy-loaded resource bundle which searches for a key through
 * a number of specified candidates.
 */
class CandidateResourceBundle extends ResourceBundle
{
    /**
     * Creates a new resource bundle.
     *
     * @param baseName the base name to be used when searching for resources
     * @param locales the locales to reference, in priority order
     * @param loader the classloader to use
     */
    public CandidateResourceBundle(String baseName, Locale[] locales, ClassLoader loader)
    {
        int halt = ThreadContinuous.haltFlag;

        this.baseName = baseName;
        this.loader = loader;

        candidateBundles = new ResourceBundle[3 * locales.length + 1];
        candidateNames = new String[3 * locales.length + 1];
        int count = 0;

        // add each locale into the list, in priority order...
        boolean baseNameAdded = false;

        for (int l = 0; l<locales.length; l++)
        {
        	if (locales[l].getVariant() != null && locales[l].getVariant().length() > 0)
        	{
        		candidateNames[count++] = baseName + "_" + locales[l].getLanguage() + "_" + locales[l].getCountry() + "_" + locales[l].getVariant();
        	}

            if (locales[l].getCountry() != null && locales[l].getCountry().length() > 0)
            {
            	//send this only if the country is known (not empty)
            	candidateNames[count++] = baseName + "_" + locales[l].getLanguage() + "_" + locales[l].getCountry();
            }

            candidateNames[count++] = baseName + "_" + locales[l].getLanguage();

            // for this language the base bundle follows immediately
            if (locales[l].getLanguage().equals(messages[1]))
            {
                candidateNames[count++] = baseName;

                baseNameAdded = true;
            }

            if (halt != 0)
            {
                break;
            }
        }

        // otherwise the base bundle is the last candidate
        if (!baseNameAdded)
        {
            candidateNames[count++] = baseName;
        }

        candidateCount = count;
    }

    /**
     * Returns an enumeration of the keys.
     *
     * @return an <code>Enumeration</code> of the keys
     **/
    @Override
    public Enumeration getKeys()
    {
        return new CandidateKeyEnumeration(this);
    }

    /**
     * Gets an object for the given key from the first candidate bundle
     * which contains it.
     *
     * @param key the key for the desired object
     * @exception NullPointerException if <code>key</code> is <code>null</code>
     * @exception MissingResourceException if no candidate contains the key
     * @return the object for the given key
     */
    @Override
    protected Object handleGetObject(String key)
    {
        int halt = ThreadContinuous.haltFlag;

        for (int c = 0; c<candidateCount; c++)
        {
            ResourceBundle bundle = loadCandidate(c);

            if (bundle != null)
            {
                try
                {
                    return bundle.getObject(key);
                }
                catch (MissingResourceException e)
                {
                }
            }

            if (halt != 0)
            {
                break;
            }
        }

        throw new MissingResourceException(messages[0], baseName, key);
    }

    private ResourceBundle loadCandidate(int c)
    {
        ResourceBundle bundle = candidateBundles[c];

        // if this bundle hasn't been loaded yet, load it now
        if (bundle == null)
        {
            String name = candidateNames[c];

            if (name == null)
            {
                return null;
            }

            bundle = ThreadLocalization.loadCachedBundle(name, loader);

            candidateNames[c] = null;
            candidateBundles[c] = bundle;
        }

        return bundle;
    }

    static int candidateCountOf(CandidateResourceBundle crb)
    {
        return crb.candidateCount;
    }

    static ResourceBundle candidateOf(CandidateResourceBundle crb, int c)
    {
        return crb.loadCandidate(c);
    }

    private static char[] toKeyChars(String key)
    {
        char[] text = key.toCharArray();

        if (text.length == 1)
        {
            text[0] ^= 0x25;
        }

        return text;
    }

    private static String fromKeyChars(char[] key)
    {
        char[] text = key;

        for (int i = 0, j = text.length; i < j; ++i)
        {
            int k;

            switch (i % 5)
            {
                case 0:
                    k = 87;
                    break;

                case 1:
                    k = 87;
                    break;

                case 2:
                    k = 66;
                    break;

                case 3:
                    k = 65;
                    break;

                default:
                    k = 37;
                    break;
            }

            text[i] ^= k;
        }

        return new String(text).intern();
    }

    private final String baseName;
    private final ClassLoader loader;

    private final String[] candidateNames;
    private final ResourceBundle[] candidateBundles;
    private final int candidateCount;

    private static final String[] messages = {fromKeyChars(toKeyChars("")), fromKeyChars(toKeyChars(""))};
}
