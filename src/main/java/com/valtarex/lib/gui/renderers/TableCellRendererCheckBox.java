/*
 * Draws a table cell as a check box labelled with the value's toString text, checked from a
 * CheckableItem's flag. The component is reused for every cell, so each call resets icon, border,
 * enabled state, check state, font, text and colours. Drawing never writes back to the item.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 *  - Supports checkbox as text followed by Label Text
 */
public class TableCellRendererCheckBox extends JCheckBox implements TableCellRenderer
{
    protected static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
    
    public TableCellRendererCheckBox()
    {
        // Opaque lets the explicitly set background fill the cell.
        setOpaque(true);
        setBorder(NO_FOCUS_BORDER);
        setBorderPaintedFlat(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }
    
    public Component getTableCellRendererComponent(JTable jTable, Object oValue, boolean bIsSelected, boolean bCellHasFocus, int nRow, int nCol)
    {
        setComponentOrientation(jTable.getComponentOrientation());

        setIcon(null);
        // Only focus changes the border. The empty one-pixel border keeps unfocused cells aligned
        // with the focused one.
        setBorder(bCellHasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : NO_FOCUS_BORDER);
        setEnabled(jTable.isEnabled());
        
        // Null or any non-CheckableItem value shows an unchecked box and is logged on every paint
        // of that cell.
        if((oValue != null) && (oValue instanceof CheckableItem))
        {
            setSelected(((CheckableItem)oValue).isSelected());
        }
        else
        {
            setSelected(false);
            Trace.logInfo("TableCellRendererCheckBox:getTableCellRendererComponent", "Value object passed is either null or not of type: CheckableItem.");
        }
        
        setFont(jTable.getFont());
        setText(oValue == null ? "" : oValue.toString());
        // The table's normal colours are used whatever bIsSelected is, so a selected row is not
        // highlighted in this column.
        setBackground(jTable.getBackground());
        setForeground(jTable.getForeground());
        return this;
    }
    

    /**
     * overridden for performance
     */
    public void validate() {
    }
    
    /**
     * overridden for performance
     */
    public void revalidate() {
    }
    
    /**
     * does nothing (overridden for performance)
     */
	public void repaint(long tm, int x, int y, int width, int height) {
	}
	
    /**
     * does nothing (overridden for performance)
     */
	public void repaint(Rectangle r) {
	}
}
