/*
 * Toggle button tagged with an integer ID that never takes keyboard focus.
 */
package com.valtarex.lib.gui.panels;

import javax.swing.JToggleButton;

public class ButtonSelector extends JToggleButton
{
	private int m_nButtonID = 0;
	/**
	 * Shared by all instances; EventTrappingPanel's layout reads it to size from the container
	 * instead of the content pane.
	 */
	public static boolean skipFlag = false;
	
	ButtonSelector( int nButtonID, String sTitle )
	{
		super( sTitle );
		
		m_nButtonID = nButtonID;
	}
	
	public int getID()
	{
		return m_nButtonID;
	}
	
	public boolean isFocusTraversable()
	{
		return false;
	}
	
	public boolean isRequestFocusEnabled()
	{
		return false;
	}
}
