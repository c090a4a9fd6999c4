/*
 * Runnable that puts the wait cursor on the wizard dialog; DefaultCursorTask sets it back.
 */
package com.valtarex.lib.gui.wizards;

import java.awt.Cursor;

class WaitCursorTask implements Runnable
{
	final JDialogWizard wizard;
	WaitCursorTask(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}
	@Override
	public void run()
	{
		wizard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
}
