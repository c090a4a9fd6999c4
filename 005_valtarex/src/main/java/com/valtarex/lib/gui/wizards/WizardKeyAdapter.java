package com.valtarex.lib.gui.wizards;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Simple key adapter that passes key events back to the wizard dialog
 * for the wizard dialog to deal with.
 *                  
 */
class WizardKeyAdapter extends KeyAdapter
{
	final JDialogWizard wizard;
	WizardKeyAdapter(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		wizard.onKeyPressed(e);
	}
}
