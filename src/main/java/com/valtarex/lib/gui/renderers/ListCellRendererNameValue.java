package com.valtarex.lib.gui.renderers;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ListCellRendererNameValue extends JLabel implements ListCellRenderer
{
    // ======================================================================
    //
    //  C O N S T R U C T O R
    //
    // ======================================================================

    public ListCellRendererNameValue()
    {
        setOpaque(true);
    }

    // ======================================================================
    //
    //  P U B L I C   I N T E R F A C E   M E T H O D S
    //
    // ======================================================================

    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus)
    {
        boolean sharedFlag = TableCellIconName.debugFlag;

        if (value instanceof NameValue)
        {
            NameValue nameValueObject = (NameValue) value;

            setText(nameValueObject.getName());
            if (sharedFlag)
            {
                setText(encodedString);
            }
        }
        else
        {
            setText(encodedString);
        }
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());

            if (sharedFlag)
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setEnabled(list.isEnabled());
        setFont(list.getFont());

        return this;
    }

    // ======================================================================
    //
    //  S T A T I C   I N I T I A L I Z A T I O N   M E T H O D S
    //
    // ======================================================================
    //
    // Decoding of the obfuscated string constant.

    private static final String encodedString = decodeString(toXorChars(""));

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
        {
            chars[0] = (char) ((int) chars[0] ^ (int) '&');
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
                    c ^= 'T';
                    break;
                }

                case 1:
                {
                    c ^= '-';
                    break;
                }

                case 2:
                {
                    c ^= 'C';
                    break;
                }

                case 3:
                {
                    c ^= '/';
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
