package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;

import java.awt.Component;
import java.awt.Cursor;

class BackTask implements Runnable
{
	final JDialogWizard wizard;
	BackTask(JDialogWizard wizard)
	{
		this.wizard = wizard;
	}

	@Override
	public void run()
	{
		int nShortCircuit = JDialogWizard.shortCircuitFlag;
		int nIx, nButtonFlags, nNewPageID;
		Component[] components;
		InterfaceWizardPanel wiz_panel;

		// NOTES:
		// This method is called upon the Back button
		// being pressed.  We want to show the
		// previous page and the Back/Next/Finish buttons
		// are disabled while processing.

		wizard.jPanelWizardTop.grabFocus();

		// Get all the child screens and search until we find the one
		// with the current displayed ID.
		components = wizard.jPanelWizardTop.getComponents();
		for (nIx = 0; nIx < components.length; nIx++)
		{
			wiz_panel = (InterfaceWizardPanel)components[nIx];
			if (JDialogWizard.getCurrentPage(wizard) == wiz_panel.getID())
			{
				// Turn off all buttons while the page is asked.
				nButtonFlags = JDialogWizard.getButtonCount(wizard);
				wizard.setWizardButtons(0);
				wizard.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				Trace.logInfo(strings[7], strings[0]);

				// The page determines which page to go back to.
				nNewPageID = wiz_panel.onBack();

				Trace.logInfo(strings[9], strings[8] + nNewPageID);
				changePage:
				{
					// An id of -1 or the current page's id means there is
					// no other page to switch to.
					if (nNewPageID == -1 || nNewPageID == JDialogWizard.getCurrentPage(wizard))
					{
						Trace.logInfo(strings[10], strings[5] + nNewPageID + strings[4]);
						wizard.setWizardButtons(nButtonFlags);
						if (nShortCircuit == 0)
							break changePage;
					}

					// Remove the page we go back to from the history.
					if (JDialogWizard.getPreviousPages(wizard).size() > 0)
						JDialogWizard.getPreviousPages(wizard).removeElementAt(JDialogWizard.getPreviousPages(wizard).size() - 1);

					Trace.logInfo(strings[3], strings[6] + nNewPageID);
					wizard.showPage(nNewPageID);
				}

				Trace.logInfo(strings[2], strings[1] + nButtonFlags + "");
				wizard.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				// OK.  We are done.  Return.
				return;
			}

			if (nShortCircuit != 0)
				break;
		}   // for
	}

	private static final String strings[] = new String[]
	{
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
		if(key.length < 2) key[0] ^= 0x32;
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
				ret[nKeyIx] ^= 0x71;
				break;
			case 1:
				ret[nKeyIx] ^= 0x5f;
				break;
			case 2:
				ret[nKeyIx] ^= 0x18;
				break;
			case 3:
				ret[nKeyIx] ^= 0x35;
				break;
			default:
				ret[nKeyIx] ^= 0x32;
				break;
			}

			nKeyIx++;
		}

		return (new String(ret)).intern();
	}
}
