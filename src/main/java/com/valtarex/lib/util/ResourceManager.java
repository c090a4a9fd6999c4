package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class manages ResourceBundles
 * <p/>
 * The constructor is private so to get an instance of it use the static method
 * getManager(basename).
 * <p/>
 * The way this class works is you create a new manager for each properties file.
 * So if have a GUI with its own properties file you will have 1 per GUI. If
 * you have a GUI that has panels with separate properties files, you may have 1
 * manager for the GUI and then 1 manager for each of the panels, depending on
 * how you've organized your properties files.
 * <p/>
 * The only guideline is that a manager represents 1 or more resource bundles
 * with the same basename. At the very least the property file that you base
 * the manager name on should be in English. For other languages, you do not
 * need to name them the same as the English version but that helps for future
 * maintenance.
 */
public class ResourceManager
{
    private static HashMap managers = new HashMap();
    private static String defaultVariant = decode(toChars(""));
    private String baseName;
    private ResourceBundle bundle;
    private static final String[] encodedStrings = {
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars(""))
    };

    /**
     * Get the ResourceManager associated with the base name.
     * This form of the method will use the default Locale
     *
     * @param baseName
     * @return
     * @see java.util.MissingResourceException
     */
    public static ResourceManager getManager(String baseName)
    {
        return getManager(baseName, Locale.getDefault());
    }

    /**
     * Get the ResourceManager associated with the base name and locale.
     *
     * @param baseName
     * @param requestedLocale
     * @return
     * @see java.util.MissingResourceException
     */
    public static ResourceManager getManager(String baseName, Locale requestedLocale)
    {
        Object key = Arrays.asList(baseName, requestedLocale);
        ResourceManager rm = (ResourceManager)managers.get(key);
        if (rm == null)
        {
            rm = new ResourceManager(baseName, requestedLocale);
            managers.put(key, rm);
        }
        return rm;
    }

    /**
     * Private constructor. To get an instance of it, use the public static method
     * getManager(baseName, locale)
     *
     * @param baseName
     * @param requestedLocale
     * @see java.util.MissingResourceException
     */
    private ResourceManager(String baseName, Locale requestedLocale)
    {
        this.baseName = baseName;
        if ("".equals(requestedLocale.getVariant()))
        {
            requestedLocale = new Locale(requestedLocale.getLanguage(), requestedLocale.getCountry(), defaultVariant);
        }

        // Which locale the bundle was found for; stays -1 if loading failed
        int found = -1;
        try
        {
            // Try the requested locale.
            bundle = loadBundle(baseName, requestedLocale);
            // If this locale matches, then we've found the correct locale.
            if (bundle instanceof FallbackResourceBundle == false
                && bundle.getLocale().equals(requestedLocale))
            {
                found = 0;
                return;
            }

            // Try the language and the variant without the country.
            Locale l1 = new Locale(requestedLocale.getLanguage(), "", requestedLocale.getVariant());
            try
            {
                bundle = loadBundle(baseName, l1);

                // If this locale matches, then we've found the correct locale.
                if (bundle instanceof FallbackResourceBundle == false
                    && bundle.getLocale().equals(l1))
                {
                    found = 1;
                    return;
                }
            }
            catch (MissingResourceException mre)
            {
                throw mre;
            }

            // Try English with the requested variant.
            Locale l2 = requestedLocale;
            bundle = loadBundle(baseName, new Locale(Locale.ENGLISH.getLanguage(), "", requestedLocale.getVariant()));
            found = 2;
        }

        finally
        {
            if (found == 0)
            {
                Trace.logInfo(encodedStrings[17], encodedStrings[15] + baseName + encodedStrings[18] + bundle.getLocale());
            }
            else if (found == 1)
            {
                Trace.logInfo(encodedStrings[14], encodedStrings[11] + baseName + encodedStrings[10] + bundle.getLocale());
            }
            else if (found == 2)
            {
                Trace.logInfo(encodedStrings[16], encodedStrings[7] + baseName + encodedStrings[12] + bundle.getLocale());
            }
            else
            {
                Trace.logInfo(encodedStrings[8], encodedStrings[9] + baseName + encodedStrings[13] + bundle.getLocale());
            }
        }
    }

    /**
     * @param defaultVariant the defaultVariant to set
     */
    public static void setDefaultVariant(String defaultVariant) {
      ResourceManager.defaultVariant = defaultVariant;
    }

    private ResourceBundle loadBundle(String baseName, Locale locale)
    {
        try
        {
            return ResourceBundle.getBundle(baseName, locale);
        }
        catch (MissingResourceException mre)
        {
            return new FallbackResourceBundle(this, baseName, locale);
        }
    }

    /**
     * Get a String from within the ResourceBundle given the key.
     *
     * @param key
     * @return
     * @see java.util.ResourceBundle#getString(String)
     */
    public String getString(String key)
    {
        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException mre)
        {
            Trace.logError(encodedStrings[19], baseName + "" + key + "", mre);
            return encodedStrings[20] + key
                + encodedStrings[21];
        }
    }

    public static void main(String[] args)
    {

            if (args.length == 0)
            {
                printUsage();

            }
        try
        {
            String baseName = args[0];

            ResourceManager man = ResourceManager.getManager(baseName);

            System.out.println("\n");
            System.out.println(encodedStrings[0] + baseName + "");
            System.out.println(encodedStrings[1] + Locale.getDefault());
            System.out.println(encodedStrings[2] + man.bundle.getLocale());
            System.out.println(encodedStrings[3]);
            for (int i = 1; i < args.length; i++)
            {
                System.out.println(args[i] + encodedStrings[4] + man.getString(args[i])
                    + "");
            }

            System.out.println("\n");
            System.exit(0);
        }
        catch (MissingResourceException ex)
        {
            throw ex;
        }
    }

    private static void printUsage()
    {
        System.out.println(encodedStrings[5] + ResourceManager.class.getName()
            + encodedStrings[6]);
        System.exit(1);
    }

    private static char[] toChars(String str)
    {
        // Converts a String to a char[]; a single character is masked here
        char[] chars = str.toCharArray();

        if(chars.length == 1) chars[0]^=1;

        return chars;
    }

    private static String decode(char[] decodeThis)
    {
        //Strings stored as encrypted char[]
        char[] str = decodeThis;
        int length = str.length;

        for(int i=0;i<length;i++)
        {
            switch(i%5) //Deciding decode key based on char position in the string
            {
                case 0:str[i]^=22;break;
                case 1:str[i]^=126;break;
                case 2:str[i]^=11;break;
                case 3:str[i]^=73;break;
                default:str[i]^=1;break;
            }
        }

        // String creation from char[]
        return (new String(str)).intern();
    }
}
