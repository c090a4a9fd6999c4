package com.valtarex.lib.gui.renderers;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class TableCellRendererValtarex extends DefaultTableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                                            column);

        // If table is available, then carry out specific focus rendering
        if (table != null)
        {
            // If the cell has focus and row selection is allowed,
            // use the highlight border
            if (hasFocus && table.getRowSelectionAllowed())
            {
                // Apply the look-and-feel border to highlight this cell
                setBorder(UIManager.getBorder(encodedString));
            }
            else
            {
                setBorder(noFocusBorder);
            }
        }

        // Return this object
        return (this);
    }


    // ======================================================================
    //
    //  O V E R R I D D E N   C O M P O N E N T   M E T H O D S
    //
    // ======================================================================

    public void validate() {}
    public void revalidate() {}
    public void repaint(long tm, int x, int y, int width, int height) {}
    public void repaint(Rectangle r) {}


    // ======================================================================
    //
    //  S T A T I C   I N I T I A L I Z A T I O N   M E T H O D S
    //
    // ======================================================================
    //
    // Decoding of the obfuscated string constant.

    private static final String encodedString = decodeString(toXorChars(
                                                                      ""));

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
        {
            chars[0] = (char) ((int) chars[0] ^ (int) '\026');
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
                    c ^= '\f';
                    break;
                }

                case 1:
                {
                    c ^= '?';
                    break;
                }

                case 2:
                {
                    c ^= '~';
                    break;
                }

                case 3:
                {
                    c ^= 'p';
                    break;
                }

                default:
                {
                    c ^= '\026';
                }
            }

            chars[index - 1] = c;
        }

        return (new String(chars).intern());
    }
}
