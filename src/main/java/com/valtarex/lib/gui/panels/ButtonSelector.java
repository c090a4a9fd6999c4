/*
 * A toggle button that carries an integer ID, so JPanelSelector can find it in its ButtonGroup,
 * and that opts out of keyboard focus.
 */
package com.valtarex.lib.gui.panels;

import javax.swing.JToggleButton;

public class ButtonSelector extends JToggleButton
{
	// read by EventTrappingPanel's layout (005)
	public static boolean skipFlag = false;
	private int m_nButtonID = 0;
	
	
	//Construct the button
	ButtonSelector(int nID, String szText)
	{
		super(szText);
		
		m_nButtonID = nID;
	}


    public int getID() {
		return m_nButtonID;
	}
    
    public boolean isFocusTraversable() {
        return false;
    }
    
    public boolean isRequestFocusEnabled() {
        return false;
    }
}
