/*
 * Runnable that restores the wizard dialog's default cursor, undoing the wait cursor set by
 * WaitCursorTask.
 */
package com.valtarex.lib.gui.wizards;

import java.awt.Cursor;

class DefaultCursorTask implements Runnable
{
	final JDialogWizard wizard;
	DefaultCursorTask(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}
	@Override
	public void run()
	{
		wizard.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
