package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;

/**
 * <code>WelcomeButtonsUpdater</code> is a <code>Runnable</code> class that
 * sets the wizard buttons of the <code>JDialogWizard</code> belonging to the
 * <code>JPanelWelcome</code>.
 */
class WelcomeButtonsUpdater implements Runnable
{
    private static final String[] encodedStrings = new String[]

    { decode(toXorChars("")),
            decode(toXorChars("")) };

    /**
     * The <code>JPanelWelcome</code> to be updated
     */
    final JPanelWelcome welcomePanel;

    /**
     * Sole Constructor
     *
     * @param w <code>JPanelWelcome</code> to be updated
     */
    WelcomeButtonsUpdater(final JPanelWelcome w)
    {
        welcomePanel = w;
    }

    @Override
    public void run()
    {
        Trace.logInfo(encodedStrings[1], encodedStrings[0]);

        JPanelWelcome.getDialogWizard(welcomePanel).setWizardButtons(10);
        JPanelWelcome.getDialogWizard(welcomePanel).setDefaultButton(2);
    }

    private static char[] toXorChars(String str)
    {
        char[] x = str.toCharArray();
        if (x.length < 2)
            x[0] ^= 32;
        return x;
    }

    private static String decode(char[] cx)
    {
        for (int i = 0, ie = cx.length; i < ie; i++)
            cx[i] ^= (((int) i % 5) == 0 ? 126 : ((int) i % 5) == 1 ? 68
                    : ((int) i % 5) == 2 ? 114 : ((int) i % 5) == 3 ? 32 : 32);
        return new String(cx).intern();
    }

}
