package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.dialogs.JDialogCentered;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ListCellRendererCheckBox extends JCheckBox implements ListCellRenderer
{
    protected static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    // ======================================================================
    //
    //  C O N S T R U C T O R
    //
    // ======================================================================

    public ListCellRendererCheckBox()
    {
        setOpaque(true);
        setBorder(NO_FOCUS_BORDER);
        setBorderPaintedFlat(true);
        setHorizontalAlignment(SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.CENTER);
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
        setComponentOrientation(list.getComponentOrientation());
        setIcon(null);

        setBorder((isSelected) ? UIManager.getBorder(encodedStrings[1])
                               : NO_FOCUS_BORDER);
        setBorder((cellHasFocus) ? UIManager.getBorder(encodedStrings[3])
                                 : NO_FOCUS_BORDER);

        setEnabled(list.isEnabled());

        // set the check box's selection status from the item
        if ((value != null) && (value instanceof CheckableItem))
        {
            setSelected(((CheckableItem)value).isSelected());
            if (sharedFlag)
            {
                ++JDialogCentered.sharedFlag;
                Trace.logInfo(encodedStrings[0], encodedStrings[2]);
            }
        }
        else
        {
            setSelected(false);
            Trace.logInfo(encodedStrings[0], encodedStrings[2]);
        }
        setFont(list.getFont());
        setText(value == null ? "" : value.toString());
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());

            if (!sharedFlag)
            {
                return this;
            }
        }
        setBackground(list.getBackground());
        setForeground(list.getForeground());

        return this;
    }


    // ======================================================================
    //
    //  O V E R R I D D E N   C O M P O N E N T   M E T H O D S
    //
    // ======================================================================

    public void validate() {}
    public void revalidate() {}
    public void repaint(long tm, int x, int y, int width, int height) {}
    public void repaint(Rectangle r) { }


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
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length < 2)
        {
            chars[0] = (char) ((int) chars[0]
                               ^ (int) 'E');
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
                    c ^= 'O';
                    break;
                }
                case 1:
                {
                    c ^= '7';
                    break;
                }
                case 2:
                {
                    c ^= '6';
                    break;
                }
                case 3:
                {
                    c ^= '1';
                    break;
                }

                default:
                {
                    c ^= 'E';
                }
            }

            chars[index - 1] = c;
        }
        return (new String(chars).intern());
    }
}
