/*
 * Runnable whose body matches CloseWizardAction: when run, it calls the wizard's closeWizard with
 * true.
 */
package com.valtarex.lib.gui.wizards;

/**
 * Closes the wizard when run.
 *                  
 */
class CloseWizardTask implements Runnable
{
	final JDialogWizard wizard;
	CloseWizardTask(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}
	@Override
	public void run()
	{
		wizard.closeWizard(true);
	}
}
