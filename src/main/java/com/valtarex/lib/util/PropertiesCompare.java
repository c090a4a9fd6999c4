/*
 * Compares two Java properties files and prints their differences to standard output: keys found
 * only in the left file, keys found only in the right file, and keys whose values differ.
 * performCompare drives the run: it prints the settings, loads both files, stops if either failed
 * to load, and then makes two passes. The first pass walks the left keys and the second walks the
 * right keys. Both passes send each finding to reportEntry, which adds to differenceCount and
 * prints according to the four report flags. All message texts come from the static strings table,
 * which the static initializer fills once at class load.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Compare two resource properties files and list their differences.
 * 
 */
public class PropertiesCompare
{
    private String leftPath;
    private String rightPath;
    private boolean printValues = true;
    private boolean reportOnlyInLeft = true;
    private boolean reportOnlyInRight = true;
    private boolean reportDifferences = true;
    /**
     * Running total of differences found. It is never reset, so calling performCompare a second
     * time on the same instance adds to the earlier total.
     */
    private int differenceCount = 0;

    public PropertiesCompare()
    {
        // The two default paths come from the strings table, which is already filled because the
        // static initializer runs before any constructor.
        this(strings[6], // Default source properties file
                strings[7],  // Default target properties file
                true, // Print values
                true, // Report Only in Left
                true, // Report only in right
                true); // Report differences
    }
    
    public PropertiesCompare(String leftPath, String rightPath, boolean printValues, 
            boolean reportOnlyInLeft, boolean reportOnlyInRight, boolean reportDifferences)
    {
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.printValues = printValues;
        this.reportOnlyInLeft = reportOnlyInLeft;
        this.reportOnlyInRight = reportOnlyInRight;
        this.reportDifferences = reportDifferences;
    }
    
    public void performCompare()
    {
        Properties leftProperties = null;
        Properties rightProperties = null;
    	
        printSettings();
        
        // Any exception during opening or loading, such as a missing file or a malformed escape,
        // is logged and leaves that side null. validateLoaded then turns a null side into an early
        // return.
        try
        {
            File file1 = new File(leftPath);
            FileInputStream in1 = new FileInputStream(file1);
            leftProperties = new Properties();
            leftProperties.load(in1);
            in1.close();
        }
        catch (Exception e1)
        {
            Trace.logError(strings[1], strings[0] + leftPath);
            leftProperties = null;
        }
        try
        {
            File file2 = new File(rightPath);
            FileInputStream in2 = new FileInputStream(file2);
            rightProperties = new Properties();
            rightProperties.load(in2);
            in2.close();
        }
        catch (Exception e2)
        {
            Trace.logError(strings[2], strings[3] + rightPath);
            rightProperties = null;
        }
        // Both sides must load before anything is compared. validateLoaded prints which sides were
        // missing.
        if (!validateLoaded(leftProperties, rightProperties))
            return;

        // The left pass must run before the right pass. The right pass skips keys the left pass
        // has already handled, so running both in this order counts each key exactly once.
        compareLeftKeys(leftProperties, rightProperties);
        compareRightKeys(leftProperties, rightProperties);
        // A zero count selects the message with no number. Any other count is appended to a
        // different message.
        if (differenceCount > 0)
            System.out.println(strings[5] + differenceCount);
        else
            System.out.println(strings[4]);
    }
    
    /**
     * Prints the full configuration before loading, so the output records the settings even when a
     * load fails.
     */
    private void printSettings()
    {
        System.out.println(strings[19]);
        System.out.println(strings[25]);
        // Print out the settings
        System.out.println(strings[27] + leftPath);
        System.out.println(strings[20] + rightPath);
        System.out.println(strings[26] + String.valueOf(printValues));
        System.out.println(strings[21] + String.valueOf(reportOnlyInLeft));
        System.out.println(strings[23] + String.valueOf(reportOnlyInRight));
        System.out.println(strings[24] + String.valueOf(reportDifferences));
        System.out.println(strings[22]);
    }
    
    /**
     * Check that the properties file was loaded correctly and report to console
     */
    private boolean validateLoaded(Properties leftProperties, Properties rightProperties)
    {
        System.out.println(" ");
        if (leftProperties != null)
            System.out.println(strings[28] + leftProperties.size());

        if (rightProperties != null)
            System.out.println(strings[30] + rightProperties.size());

        if (leftProperties != null && rightProperties == null)
            System.out.println(strings[29]);

        if (leftProperties == null && rightProperties != null)
            System.out.println(strings[32]);
        if (leftProperties == null && rightProperties == null)
            System.out.println(strings[31]);

        // Returns true only when both sides are non-null. Each of the three failure cases has
        // already printed its own message.
        if (leftProperties == null || rightProperties == null)
            return false; // Quit, since there's nothing to compare

        return true;
    }
    
    /**
     * Find all source keys not present in the target properties file and report to console.
     * 
     * @param leftProperties
     *            The source properties object.
     * @param rightProperties
     *            The comparison target properties object.
     */
    private void compareLeftKeys(Properties leftProperties, Properties rightProperties)
    {
        // For each left key this looks up the right value, so it covers both left-only keys and
        // keys present on both sides. A null right value makes reportEntry treat the key as
        // left-only.
        Enumeration leftKeys = leftProperties.keys();

        // Iterate through the source keys
        while (leftKeys.hasMoreElements())
        {
            String key = (String) leftKeys.nextElement();
            String leftResource = (String) leftProperties.get(key);
            // A key taken from keys() normally has a value. If the lookup gives null, this prints
            // the key and abandons the rest of the left pass, but the right pass still runs.
            if (leftResource == null)
            {
                System.out.println(key + strings[8]);
                return;
            }
            String rightResource = (String) rightProperties.get(key);
            reportEntry(key, leftResource, rightResource);
        }
    }
    
    /**
     * Find all keys in the target properties file not present in the source properties file and report to console.
     * 
     * @param leftProperties
     *            The source properties object.
     * @param rightProperties
     *            The comparison target properties object.
     */
    private void compareRightKeys(Properties leftProperties, Properties rightProperties)
    {
        // Reports only keys that are absent on the left. For example, with left {a=1, b=2} and
        // right {b=3, c=4}, the left pass counts a (left-only) and b (differs), and this pass
        // skips b and counts c, for a total of 3.
        Enumeration rightKeys = rightProperties.keys();

        // Iterate the comparison file keys
        while (rightKeys.hasMoreElements())
        {
            String key = (String) rightKeys.nextElement();
            String rightResource = (String) rightProperties.get(key);
            if (rightResource == null)
            {
                System.out.println(key + strings[33]);
                return;
            }

            // Only show entries from comparison root that are missing from base root
            String leftResource = (String) leftProperties.get(key);
            // Keys present on both sides were already compared in the left pass, so they are
            // skipped here to avoid counting them twice.
            if (leftResource == null)
            {
                reportEntry(key, leftResource, rightResource);
            }
        }
    }
    
    /**
     * Find differences between the values found. Print depending on settings.
     * 
     * @param leftResource
     *            The source resource value.
     * @param rightResource
     *            The comparison target resource value.
     */
    private void reportEntry(String key, String leftResource, String rightResource)
    {
        // Line breaks are replaced before the values are compared. Because replaceAll treats its
        // replacement specially, a '$' or '\' in the replacement text would change the result.
        if (leftResource != null) // clean up \n for proper display
            leftResource = leftResource.replaceAll("\n", strings[11]);
        if (rightResource != null) // clean up \n for proper display
            rightResource = rightResource.replaceAll("\n", strings[15]);

        // The branches are mutually exclusive and each ends in a return. The two passes never pass
        // two null values, so exactly one branch or the final equality test applies.
        if (leftResource == null)
        {
            // The difference is counted before the report flag is checked, so findings in disabled
            // categories still add to the total printed at the end.
            differenceCount++;
            if (!reportOnlyInRight)
                return;

            if (printValues)
            {
                System.out.println(strings[14] + key + "" + rightResource); //$NON-NLS-1$
            }
            else
                System.out.println(strings[9] + key);
            return;
        }
        if (rightResource == null)
        {
            differenceCount++;
            if (!reportOnlyInLeft)
                return;
            // printValues chooses between printing the key with its value and printing the key
            // alone.
            if (printValues)
            {
                System.out.println(strings[12] + key + "" + leftResource); //$NON-NLS-1$
            }
            else
                System.out.println(strings[17] + key);
            return;
        }
        // Values are compared as exact strings after the line-break replacement, with case and
        // whitespace significant.
        if (!leftResource.equals(rightResource))
        {
            differenceCount++;
            if (!reportDifferences)
                return;

            // With values enabled, a differing key takes three lines: the key, the left value and
            // the right value.
            if (printValues)
            {
                System.out.println(strings[13] + key);
                System.out.println(strings[10] + leftResource + ""); //$NON-NLS-1$
                System.out.println(strings[18] + rightResource + ""); //$NON-NLS-1$
            }
            else
                System.out.println(strings[16] + key);
        }

    }
    
    public static void main(String[] args)
    {
        PropertiesCompare compare = null;
        
        // Six arguments set both paths and all four flags. Three arguments set the paths and
        // printValues, and the other flags stay true. Two arguments set only the paths. No
        // arguments selects the default paths. Any other count exits silently. Boolean.valueOf is
        // true only for "true" in any letter case, so any other word means false.
        if (args != null && args.length == 6)
        {
            compare = new PropertiesCompare(args[0],
                    args[1],
                    Boolean.valueOf(args[2]).booleanValue(), 
                    Boolean.valueOf(args[3]).booleanValue(),
                    Boolean.valueOf(args[4]).booleanValue(),
                    Boolean.valueOf(args[5]).booleanValue());
        }
        else if (args != null && args.length == 3)
        {
            compare = new PropertiesCompare(args[0],
                    args[1],
                    Boolean.valueOf(args[2]).booleanValue(), 
                    true, true, true);
        }
        else if (args != null && args.length == 2)
        {
            compare = new PropertiesCompare(args[0],
                    args[1],
                    true, true, true, true);
        }
        else if (args == null || args.length == 0)
        {
            compare = new PropertiesCompare();
        }
        else
        {
            // Unsupported number of arguments
            return;
        }
        
        // Every accepted branch has assigned compare, so it is non-null here.
        compare.performCompare();
    }
    
    /**
     * A one-character input has that character XORed with 0x76. Longer or empty inputs are
     * returned unchanged.
     */
    private static char[] obfuscateChars(String szBuffer)
    {
        char[] chars = szBuffer.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 0x76);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with one of five masks chosen by its position modulo 5. For
     * example, index 7 gives 7 % 5 = 2, which selects mask 0x09.
     */
    private static String obfuscateString(char[]chars)
    {
        char obfuscateMask = 0;
        char[] localChars = chars;
        int len = localChars.length;
        for (int i = 0; i < len; i++)
        {
            switch (i % 5)
            {
                case 0:
                    obfuscateMask = 0x24;
                    break;
                case 1:
                    obfuscateMask = 0x47;
                    break;
                case 2:
                    obfuscateMask = 0x09;
                    break;
                case 3:
                    obfuscateMask = 0x3A;
                    break;
                default:
                    obfuscateMask = 0x76;
                    break;
            }
            localChars[i] = (char)(localChars[i] ^ obfuscateMask);
        }
        // Interning makes equal results share one String instance.
        return new String(localChars).intern();
    }
    
    /**
     * The 34 slots are read by index throughout the class, so every index used elsewhere must be
     * filled here.
     */
    private static final String strings[];
    static {
        // OBFUSCATION START
        strings = new String[34];
        // Each slot is assigned independently, so the order of these assignments does not affect
        // the results.
        strings[8] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[0] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[7] = obfuscateString(obfuscateChars(""));
        strings[33] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[30] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[15] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[17] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[24] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[19] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[16] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[6] = obfuscateString(obfuscateChars(""));
        strings[10] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[23] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[22] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[2] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[31] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[26] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[27] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[13] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[21] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[14] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[12] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[11] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[28] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[4] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[9] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[18] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[3] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[25] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[20] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[1] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[5] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[32] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        strings[29] = obfuscateString(obfuscateChars("")); //$NON-NLS-1$
        //OBFUSCATION END
    }
}
