package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

public class TableCellIconName implements Comparable
{
    public static boolean debugFlag = false;

    // ======================================================================
    //
    //  P R I V A T E   S T A T E   V A R I A B L E S
    //
    // ======================================================================

    private String name = "";
    private String icon = "";

    // ======================================================================
    //
    //  C O N S T R U C T O R S
    //
    // ======================================================================

    public TableCellIconName()
    {
    }

    public TableCellIconName(String name, String icon)
    {
        this.name = name;
        this.icon = icon;
    }


    // ======================================================================
    //
    //  P R O P E R T Y   M E T H O D S
    //
    // ======================================================================

    public String getName()
    {
        return name;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }


    // ======================================================================
    //
    //  P U B L I C   I N T E R F A C E   M E T H O D S
    //
    // ======================================================================

    public String toString()
    {
        return getName() + getIcon();
    }

    public int compareTo(Object obj)
    {
        if (obj instanceof TableCellIconName)
        {
            if (obj == this)
            {
                return (0);
            }

            return (toString().compareTo(obj.toString()));
        }

        Trace.logError(encodedStrings[0], encodedStrings[1]);

        return (0);
    }


    // ======================================================================
    //
    //  S T A T I C   I N I T I A L I Z A T I O N   M E T H O D S
    //
    // ======================================================================
    //
    // Decoding of the obfuscated string constants.

    private static final String encodedStrings[] =
    {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length < 2)
        {
            chars[0] = (char) ((int) chars[0]
                               ^ (int) '&');
        }

        return (chars);
    }

    private static String decodeString(char[] chars)
    {
        int index = 0;

        for (char c : chars)
        {
            switch (index++ % 5)
            {
                case 0:
                {
                    c ^= '\005';
                    break;
                }

                case 1:
                {
                    c ^= 'g';
                    break;
                }

                case 2:
                {
                    c ^= '\003';
                    break;
                }

                case 3:
                {
                    c ^= '7';
                    break;
                }

                default:
                {
                    c ^= '&';
                }
            }

            chars[index - 1] = c;
        }

        return (new String(chars).intern());
    }
}
