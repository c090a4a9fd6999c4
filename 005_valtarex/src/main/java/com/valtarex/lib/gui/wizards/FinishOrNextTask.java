package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Cursor;

class FinishOrNextTask implements Runnable
{
	final JDialogWizard wizard;
	FinishOrNextTask(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}
	@Override
	public void run()
	{
		int nShortCircuit = JDialogWizard.shortCircuitFlag;
		int nIx, nButtonFlags, nNewPageID;
		String btnStr;
		Component[] components;
		InterfaceWizardPanel wiz_panel;

		// NOTES:
		// This method is called upon the Next or Finish
		// buttons being pressed (all need to be handled
		// here because there is only one button for the two
		// functions).
		//
		// The buttons are disabled and a wait cursor is
		// set while the current page handles the action.

		wizard.jPanelWizardTop.grabFocus();

		// Get all the child screens and search until we find the one
		// with the current displayed ID.
		components = wizard.jPanelWizardTop.getComponents();
		for (nIx = 0; nIx < components.length; nIx++)
		{
			wiz_panel = (InterfaceWizardPanel)components[nIx];
			if (JDialogWizard.getCurrentPage(wizard) ==  wiz_panel.getID())
			{
				// Determine if the Finish button or the Next button
				// was the button that needs to be acting.
				btnStr = wizard.jButtonNextFinDone.getText();
				if (btnStr.equalsIgnoreCase(JDialogWizard.res.getString(strings[18])) ||
					btnStr.equalsIgnoreCase(JDialogWizard.res.getString(strings[6])) )
				{
					// The Finish or Done button has been pressed.

					// Remember the button flags so they can be restored.
					nButtonFlags = JDialogWizard.getButtonCount(wizard);

					// Disable all buttons while the page handles the finish.
					wizard.setWizardButtons(0);
					wizard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

					Trace.logInfo(strings[10], strings[21]);
					boolean finishRet = wiz_panel.onFinish();
					Trace.logInfo(strings[14], strings[9] + (new Boolean(finishRet)).toString());

					wizard.setWizardButtons(nButtonFlags);
					wizard.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

					if (finishRet)
					{
						// remove the modal dialog
						wizard.closeWizard(false);
					}

					if (nShortCircuit == 0)
					{
						Trace.logInfo(strings[1], strings[0]);
						return;
					}
				}

				Trace.logInfo(strings[15], strings[2] + JDialogWizard.getButtonCount(wizard) + "");

				// Disable all buttons while the page decides where to go next.
				nButtonFlags = JDialogWizard.getButtonCount(wizard);
				wizard.setWizardButtons(0);

				// The page determines where to send the user next.
				wizard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				Trace.logInfo(strings[7], strings[3]);
				nNewPageID = wiz_panel.onNext();
				Trace.logInfo(strings[12], strings[17] + nNewPageID);

				Trace.logInfo(strings[22], strings[13] + nButtonFlags + "");
				wizard.setWizardButtons(nButtonFlags);
				wizard.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				// An id of -1 or the current page's id means there is
				// no other page to switch to.
				if (nNewPageID == -1 || nNewPageID == JDialogWizard.getCurrentPage(wizard))
				{
					Trace.logInfo(strings[8], strings[19] + nNewPageID + strings[16]);

					if (nShortCircuit == 0)
					{
						Trace.logInfo(strings[1], strings[0]);
						return;
					}
				}

				// Remember the current ID so we can back up to it.
				JDialogWizard.getPreviousPages(wizard).addElement(new Integer(JDialogWizard.getCurrentPage(wizard)));
				Trace.logInfo(strings[4], strings[5] + nNewPageID);
				wizard.showPage(nNewPageID);

				Trace.logInfo(strings[1], strings[0]);
				return;
			}

			if (nShortCircuit != 0)
				break;
		}   // for

		// Can't find the screen being displayed?
		Trace.logError(strings[20], strings[11] + JDialogWizard.getCurrentPage(wizard));
	}

	private static final String strings[] = new String[]
	{
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars(""))
	};

	// The following code is used to decode the obfuscated strings.
	private static char[] decodeChars(String s)
	{
		// toCharArray() forces a copy, so the result is assignable.
		char key[] = s.toCharArray();
		if(key.length < 2) key[0] ^= 0x51;
		return key;
	}

	private static String decodeString(char key[])
	{
		char ret[];

		int nKeyLen, nKeyIx, nGenCharPos, nOpIx;

		nKeyLen = key.length;
		ret = key;
		nKeyIx = 0;

		for(nGenCharPos = 0; nKeyLen > nGenCharPos; nGenCharPos++)
		{
			nOpIx = nGenCharPos % 5;
			switch(nOpIx)
			{
			case 0:
				ret[nKeyIx] ^= 0x2a;
				break;
			case 1:
				ret[nKeyIx] ^= 0x31;
				break;
			case 2:
				ret[nKeyIx] ^= 0x72;
				break;
			case 3:
				ret[nKeyIx] ^= 0x75;
				break;
			default:
				ret[nKeyIx] ^= 0x51;
				break;
			}

			nKeyIx++;
		}

		return (new String(ret)).intern();
	}
}
