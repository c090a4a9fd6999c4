/*
 * Task that puts a saved file name back into a MetalFileChooserUI's name field.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.metal.MetalFileChooserUI;

class RunnerM implements Runnable
{
	MetalFileChooserUI ui;
	String tempStr;
	
	public RunnerM (MetalFileChooserUI ui, String str)
	{
		this.ui = ui;
		tempStr = str;
	}
	public void run() {
		ui.setFileName(tempStr);
	}
}
