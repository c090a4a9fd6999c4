/*
 * Renders list entries as a label with text and an icon resource: each call clears the icon, fills
 * text and icon from an IconNameValue, picks colours from the list's selection state and a border
 * from focus, then returns the same label. The static flag read from TableCellIconName swaps the
 * text for a fixed string and keeps the normal colours on selected rows. The string table is built
 * at class load by running each literal through toXorChars and then decodeString.
 */
package com.valtarex.lib.gui.renderers;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ListCellRendererIconName extends JLabel implements ListCellRenderer
{
    /**
     * Shared one-pixel empty border used when the cell lacks focus, so the content keeps a
     * one-pixel inset.
     */
    protected static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    // ======================================================================
    //
    //  C O N S T R U C T O R
    //
    // ======================================================================

    public ListCellRendererIconName()
    {
        // Opaque so the background colours set per cell are painted; a JLabel is not opaque by
        // default.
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

        // Cleared first because this one label is reused for every row; without it a row that is
        // not an IconNameValue, or whose icon fails to load, would show the previous row's icon.
        setIcon(null);
        if (value instanceof IconNameValue)
        {
            IconNameValue nameValueObject = (IconNameValue) value;

            setText(nameValueObject.getName());
            try
            {
                // The icon path is resolved through this class's getResource; any exception raised
                // while loading is ignored, leaving the cell with its text and no icon.
                setIcon(new ImageIcon(this.getClass().
                                      getResource(nameValueObject.getIcon())));
            }
            catch (Exception ex)
            {
            }
            if (sharedFlag)
            {
                setText(encodedStrings[1]);
            }
        }
        else
        {
            setText(encodedStrings[1]);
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

        // The focus border is looked up from UIManager under the first table entry.
        setBorder((cellHasFocus) ? UIManager.getBorder(encodedStrings[0])
                                 : NO_FOCUS_BORDER);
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
    // Decoding of the obfuscated string constants.

    private static final String encodedStrings[] =
    {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * Flips only the first char with 'b' when the input has fewer than two chars; longer input
     * passes through unchanged.
     */
    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length < 2)
        {
            chars[0] = (char) ((int) chars[0]
                               ^ (int) 'b');
        }

        return (chars);
    }

    /**
     * XORs each char with a key that repeats every five positions; for example index 7 gives 7 % 5
     * = 2, so that char is XORed with '['.
     */
    private static String decodeString(char[] chars)
    {
        int index = 0;

        for (char c : chars)
        {
            switch (index++ % 5)
            {
                case 0:
                {
                    c ^= '^';
                    break;
                }

                case 1:
                {
                    c ^= 'M';
                    break;
                }

                case 2:
                {
                    c ^= '[';
                    break;
                }

                case 3:
                {
                    c ^= '}';
                    break;
                }

                default:
                {
                    c ^= 'b';
                }
            }

            // The write uses index - 1 because index was already incremented in the switch.
            chars[index - 1] = c;
        }

        return (new String(chars).intern());
    }
}
