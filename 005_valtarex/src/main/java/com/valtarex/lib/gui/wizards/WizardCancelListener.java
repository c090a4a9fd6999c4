/*
 * ActionListener that passes each action event unchanged to the wizard's onCancelAction and keeps
 * only the wizard.
 */
package com.valtarex.lib.gui.wizards;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WizardCancelListener implements ActionListener
{
	final JDialogWizard wizard;
	WizardCancelListener(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		wizard.onCancelAction(e);
	}
}
