/*
 * When run, sets the wizard dialog's title and then switches the page panel's CardLayout to the
 * card named cardName, writing a trace message before, between and after these steps. Both values
 * are fixed at construction, so each task shows one page. The page panel's layout must be a
 * CardLayout, or the cast fails with a ClassCastException.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;

import java.awt.CardLayout;

/**
 * Sets the wizard title and shows the named card of the wizard pages.
 *                  
 */
class ShowPageTask implements Runnable
{
	final JDialogWizard wizard;
	final String title, cardName;
	ShowPageTask(JDialogWizard wizard, String title, String cardName)
	{
		this.wizard = wizard;
		this.title = title;
		this.cardName = cardName;
	}

	@Override
	public void run()
	{
		Trace.logInfo(strings[5], strings[2]);
		wizard.setTitle(title);

		// CardLayout.show brings the card registered under cardName to the front; if no card has
		// that name, the current card stays shown.
		Trace.logInfo(strings[3], strings[0]);
		((CardLayout)wizard.jPanelWizardTop.getLayout()).show(wizard.jPanelWizardTop, cardName);

		Trace.logInfo(strings[4], strings[1]);
	}

	private static final String strings[] = new String[]
	{
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
		decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
	};

	// The following code is used to decode the obfuscated strings.
	private static char[] decodeChars(String s)
	{
		// toCharArray() forces a copy, so the result is assignable.
		char key[] = s.toCharArray();
		if(key.length < 2) key[0] ^= 0x74;
		return key;
	}

	/**
	 * XORs each character in place with one of five values chosen by position modulo 5, then
	 * interns the result.
	 */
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
				ret[nKeyIx] ^= 0x1f;
				break;
			case 1:
				ret[nKeyIx] ^= 0x48;
				break;
			case 2:
				ret[nKeyIx] ^= 0x7f;
				break;
			case 3:
				ret[nKeyIx] ^= 0x07;
				break;
			default:
				ret[nKeyIx] ^= 0x74;
				break;
			}

			nKeyIx++;
		}

		return (new String(ret)).intern();
	}
}
