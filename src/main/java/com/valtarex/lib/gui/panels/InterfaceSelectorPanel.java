/*
 * Contract for a panel of selectable items keyed by integer ID. In JPanelSelector, getSelection
 * throws ExceptionNoValue when nothing is selected and setSelected throws ExceptionInvalidArgument
 * for an unknown ID.
 */
package com.valtarex.lib.gui.panels;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

public interface InterfaceSelectorPanel
{
	public abstract void addSelector(int nID, ImageIcon iiNormalIcon, ImageIcon iiSelectedIcon, String szText, ActionListener al);
	public abstract int getSelection()  throws ExceptionNoValue;
	public abstract void setSelected(int nID)  throws ExceptionInvalidArgument;
}
