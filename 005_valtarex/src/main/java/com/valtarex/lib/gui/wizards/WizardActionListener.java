/*
 * ActionListener that passes each action event unchanged to the wizard's onBackAction and keeps
 * only the wizard.
 */
package com.valtarex.lib.gui.wizards;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WizardActionListener implements ActionListener
{
	final JDialogWizard wizard;
	WizardActionListener(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		wizard.onBackAction(e);
	}
}
