package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;

class ButtonStateUpdater implements Runnable
{
	final JDialogWizard wizard;
	final int flags;
	ButtonStateUpdater(JDialogWizard wizard, int flags)
	{
		this.wizard = wizard;
		this.flags = flags;
	}

	@Override
	public void run()
	{
		int nShortCircuit = JDialogWizard.shortCircuitFlag;

		// The three states of the shared next/finish/done button
		// cannot all be requested at once.
		if (((flags & 2) != 0 &&
			(flags & 4) != 0) &&
			(flags & 0x10) != 0)
		{
			Trace.logError(strings[1], strings[8]);
			return;
		}

		// Remember the flags so the screens can query.
		JDialogWizard.setButtonCount(wizard, flags);

		// Always set the back button to explicitly enabled or not
		if ((flags & 1) != 0)
		{
			wizard.jButtonBack.setEnabled(true);
			if (nShortCircuit != 0)
				wizard.jButtonBack.setEnabled(false);
		}
		else
			wizard.jButtonBack.setEnabled(false);

		// Always set the cancel button to explicitly enabled or not
		if ((flags & 8) != 0)
		{
			wizard.jButtonCancel.setEnabled(true);
			if (nShortCircuit != 0)
				wizard.jButtonCancel.setEnabled(false);
		}
		else
			wizard.jButtonCancel.setEnabled(false);

		// The first matching state sets the text of the shared button.
		if ((flags & 2) != 0)
		{
			wizard.jButtonNextFinDone.setEnabled(true);
			wizard.jButtonNextFinDone.setText(JDialogWizard.res.getString(strings[5]));
			wizard.jButtonNextFinDone.setMnemonic(JDialogWizard.res.getString(strings[6]).charAt(0));
			if (nShortCircuit == 0)
				return;
		}

		if ((flags & 4) != 0)
		{
			wizard.jButtonNextFinDone.setEnabled(true);
			wizard.jButtonNextFinDone.setText(JDialogWizard.res.getString(strings[2]));
			wizard.jButtonNextFinDone.setMnemonic(JDialogWizard.res.getString(strings[0]).charAt(0));
			if (nShortCircuit == 0)
				return;
		}

		if ((flags & 0x10) != 0)
		{
			wizard.jButtonNextFinDone.setEnabled(true);
			wizard.jButtonNextFinDone.setText(JDialogWizard.res.getString(strings[9]));
			wizard.jButtonNextFinDone.setMnemonic(JDialogWizard.res.getString(strings[3]).charAt(0));
			if (nShortCircuit == 0)
				return;
		}

		// None of the states is set: show the shared button disabled.
		{
			wizard.jButtonNextFinDone.setEnabled(false);
			wizard.jButtonNextFinDone.setText(JDialogWizard.res.getString(strings[7]));
			wizard.jButtonNextFinDone.setMnemonic(JDialogWizard.res.getString(strings[4]).charAt(0));
		}
	}

	private static final String strings[] = new String[]
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	// The following code is used to decode the obfuscated strings.
	private static char[] decodeChars(String s)
	{
		// toCharArray() forces a copy, so the result is assignable.
		char key[] = s.toCharArray();
		if(key.length < 2) key[0] ^= 0x5b;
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
				ret[nKeyIx] ^= 0x7c;
				break;
			case 1:
				ret[nKeyIx] ^= 0x2c;
				break;
			case 2:
				ret[nKeyIx] ^= 0x41;
				break;
			case 3:
				ret[nKeyIx] ^= 0x1d;
				break;
			default:
				ret[nKeyIx] ^= 0x5b;
				break;
			}

			nKeyIx++;
		}

		return (new String(ret)).intern();
	}
}
