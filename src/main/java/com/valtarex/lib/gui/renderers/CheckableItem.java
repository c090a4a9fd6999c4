/*
 * Holds a display text and a mutable checked flag. toString returns the text, so the check-box
 * renderers use it as the visible label and read isSelected for the box state.
 */
package com.valtarex.lib.gui.renderers;

/**
 *  Item with a text and a checked state
 */
public class CheckableItem 
{
    private String  m_szText;
    private boolean m_bIsSelected;
    
    public CheckableItem(String szText)
    {
        this(szText, false);
    }
    
    public CheckableItem(String szText, boolean bIsSelected)
    {
        m_szText       = szText;
        m_bIsSelected  = bIsSelected;
    }
    
    public void setSelected(boolean bIsSelected)
    {
        m_bIsSelected = bIsSelected;
    }
    
    public boolean isSelected()
    {
        return m_bIsSelected;
    }
    
    public String toString()
    {
        return m_szText;
    }
}
