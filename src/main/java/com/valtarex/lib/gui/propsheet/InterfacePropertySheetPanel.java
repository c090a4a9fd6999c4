/*
 * Callbacks that a tabbed property-sheet dialog calls on each page, plus the title, tooltip and
 * icon for its tab.
 */
package com.valtarex.lib.gui.propsheet;

import javax.swing.ImageIcon;

public
interface InterfacePropertySheetPanel
{
	boolean onInit();

	void onSetActive();

	boolean onOk();

	void onDestroy();

	boolean onApply();

	void onHelp();

	boolean isPageValid();

	String getTitle();
	String getTooltip();
	ImageIcon getIcon();
}
