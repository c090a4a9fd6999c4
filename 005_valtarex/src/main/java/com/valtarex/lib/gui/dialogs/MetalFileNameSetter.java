/*
 * Runnable that, when run, passes its stored file name to MetalFileChooserUI.setFileName; the
 * constructor only stores both.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.plaf.metal.MetalFileChooserUI;

class MetalFileNameSetter implements Runnable
{
	String fileName;
	MetalFileChooserUI chooser;

	public MetalFileNameSetter(MetalFileChooserUI cui, String name)
	{
		chooser = cui;
		fileName = name;
	}
	
	public void run()
	{
		chooser.setFileName(fileName);
	}
}
