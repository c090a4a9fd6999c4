/*
 * Runnable that, when run, passes its stored file name to BasicFileChooserUI.setFileName; the
 * constructor only stores both.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.basic.BasicFileChooserUI;

class BasicFileNameSetter implements Runnable
{
	String fileName;
	BasicFileChooserUI chooser;

	public BasicFileNameSetter(BasicFileChooserUI cui, String name)
	{
		chooser = cui;
		fileName = name;
	}
	
	public void run()
	{
		chooser.setFileName(fileName);
	}
}
