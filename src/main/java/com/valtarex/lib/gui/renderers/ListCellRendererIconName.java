/*
 * Draws list entries that are IconNameValue as their name with an icon loaded from the class path.
 * Any other value shows the fixed text "Unknown". The single label is reused per entry, so each
 * call sets icon, text, colours, border, enabled state and font afresh.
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
    protected static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
    
    public ListCellRendererIconName()
    {
        setOpaque(true);
    }
    
    public Component getListCellRendererComponent(JList list, Object objValue, int nIndex, boolean bIsSelected, boolean bCellHasFocus)
    {
        // Clearing first means a failed load below leaves no icon rather than the previous
        // entry's.
        setIcon(null);
        if(objValue instanceof IconNameValue)
        {
            IconNameValue inv = (IconNameValue)objValue;
            setText(inv.getName());
            try
            {
                // The path is resolved by getResource against this class. If that or ImageIcon
                // throws, the exception is swallowed and only the name remains.
                ImageIcon ii = new ImageIcon(getClass().getResource(inv.getIcon()));
                setIcon(ii);
            }
            catch(Exception e)
            {
                // icon could not be loaded; keep the text only
            }
        }
        else
        {
            // Covers null and any unsupported type. The payload value is never shown.
            setText("Unknown");
        }
        if(bIsSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        // Only focus chooses the border. The empty one-pixel border keeps unfocused entries the
        // same size as the focused one.
        setBorder(bCellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : NO_FOCUS_BORDER);
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        return this;
    }
}
