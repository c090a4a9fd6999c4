/*
 * Task that puts a saved file name back into a BasicFileChooserUI's name field.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.basic.BasicFileChooserUI;

class RunnerB implements Runnable
{
	BasicFileChooserUI ui;
	String tempStr;
	
	public RunnerB (BasicFileChooserUI ui, String str)
	{
		this.ui = ui;
		tempStr = str;
	}
	public void run() {
		ui.setFileName(tempStr);
	}
}
