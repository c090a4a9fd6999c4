/*
 * Renders a table cell holding a TableCellIconName as its name plus an icon loaded from a
 * class-path resource. It starts from the default renderer's colours, then replaces the text and
 * icon and picks a focus border. Any other non-null value type is drawn with empty text and no
 * icon.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class DefaultTableCellRendererIconName extends DefaultTableCellRenderer
{

    public Component getTableCellRendererComponent(JTable jtable, Object objectValue, boolean bIsSelected, boolean bHasFocus, int nRow, int nColumn)
    {
        super.getTableCellRendererComponent(jtable, objectValue, bIsSelected, bHasFocus, nRow, nColumn);

        // The one renderer instance is reused for every cell, so text and icon from the previous
        // cell must be cleared before this one is drawn.
        setText("");
        setIcon(null);
        if(objectValue == null)
            return this;
        if(objectValue instanceof TableCellIconName)
        {
            TableCellIconName tcin = (TableCellIconName)objectValue;
            setText(tcin.getName());
            try
            {
                // The icon path is resolved with getResource relative to this class. Any exception
                // while locating or building the image is caught, so the cell falls back to name
                // only.
                ImageIcon ii = new ImageIcon(getClass().getResource(tcin.getIcon()));
                setIcon(ii);
            }
            catch(Exception ex)
            {
                Trace.logInfo("DefaultTableCellRendererIconName:getTableCellRendererComponent", "Failed to load image icon");
                setIcon(null);
            }
        }
        // The highlight border appears only when the cell has focus and the table allows row
        // selection. Otherwise the empty default border keeps the cell from shifting.
        setBorder(bHasFocus && jtable.getRowSelectionAllowed() ? UIManager.getBorder("Table.focusCellHighlightBorder") : DefaultTableCellRenderer.noFocusBorder);
        return this;
    }
}
