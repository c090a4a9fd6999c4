/*
 * Runnable that holds one wizard and, when run, calls its closeWizard with true.
 */
package com.valtarex.lib.gui.wizards;

/**
 * Closes the wizard when run.
 *                  
 */
class CloseWizardAction implements Runnable
{
	final JDialogWizard wizard;
	CloseWizardAction(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}
	@Override
	public void run()
	{
		wizard.closeWizard(true);
	}
}
