/*
 * ActionListener that passes each action event unchanged to the wizard's onNextAction and keeps
 * only the wizard.
 */
package com.valtarex.lib.gui.wizards;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WizardActionHandler implements ActionListener
{
	final JDialogWizard wizard;
	WizardActionHandler(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		wizard.onNextAction(e);
	}
}
