/*
 * Draws each list entry as a check box whose label is the entry's toString text and whose box
 * mirrors a CheckableItem's flag. Like other Swing renderers, one component is reused for all
 * entries, so every call resets the icon, border, enabled state, font, text and colours. Clicking
 * the drawn box does not change the item. State changes must go through CheckableItem.setSelected
 * before the list repaints.
 */
package com.valtarex.lib.gui.renderers;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 *  - Supports checkbox as text followed by Label Text
 */
public class ListCellRendererCheckBox extends JCheckBox implements ListCellRenderer
{
    protected static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);
    
    public ListCellRendererCheckBox()
    {
        // Opaque is required, or the selection and background colours set per entry would not be
        // painted.
        setOpaque(true);
        setBorder(NO_FOCUS_BORDER);
        setBorderPaintedFlat(true);
        setHorizontalAlignment(LEFT);
        setVerticalAlignment(CENTER);
    }
    public Component getListCellRendererComponent(JList jList, Object oValue, int nIndex, boolean bIsSelected, boolean bCellHasFocus)
    {
        setComponentOrientation(jList.getComponentOrientation());

        setIcon(null);
        setBorder(bIsSelected  ? UIManager.getBorder("List.focusCellHighlightBorder") : NO_FOCUS_BORDER);        
        // This assignment decides the final border, so the border tracks cell focus.
        setBorder(bCellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : NO_FOCUS_BORDER);
        setEnabled(jList.isEnabled());
        
        // Any value that is not a CheckableItem, including null, is drawn unchecked and logged.
        // Its toString text is still shown unless it is null.
        if((oValue != null) && (oValue instanceof CheckableItem))
        {
            setSelected(((CheckableItem)oValue).isSelected());
        }
        else
        {
            setSelected(false);
            Trace.logInfo("ListCellRendererCheckBox:getTableCellRendererComponent", "Value object passed is either null or of unsupported type.");
        }
        setFont(jList.getFont());
        setText(oValue == null ? "" : oValue.toString());
        // Selected entries take the list's selection colours and others take its normal colours.
        // Both branches set the colours, so no colour carries over from the previous entry.
        if(bIsSelected)
        {
            setBackground(jList.getSelectionBackground());
            setForeground(jList.getSelectionForeground());
        }
        else
        {
            setBackground(jList.getBackground());
            setForeground(jList.getForeground());
        }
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
