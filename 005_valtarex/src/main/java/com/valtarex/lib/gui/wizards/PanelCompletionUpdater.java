/*
 * Reads settings from the owning wizard dialog by key and pushes them into the completion panel
 * when run. It sets the wizard buttons and the default button, and shows or hides the exclamation
 * label from a Boolean flag. It places an optional component in the scroll pane, or a blank
 * placeholder when there is none, and fills the header, status and close labels. The keys come
 * from a static table built once at class load by the two private helpers.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * <code>PanelCompletionUpdater</code> is a <code>Runnable</code> class that
 * updates the <code>JPanelCompletion</code> with the values read from its
 * <code>JDialogWizard</code>.
 */
class PanelCompletionUpdater implements Runnable
{
    /** the panel to be updated */
    final JPanelCompletion panel;
    /**
     * Each entry is built by toXorChars and then decode, and is fixed at a set index. The run
     * method uses these indices as lookup keys and as log arguments.
     */
    private static final String[] encodedStrings =

            { decode(toXorChars("")), decode(toXorChars("")),
                    decode(toXorChars("")), decode(toXorChars("")),
                    decode(toXorChars("")), decode(toXorChars("")),
                    decode(toXorChars("")), decode(toXorChars("")) };

    /**
     * Sole Constructor
     *
     * @param c
     *            the panel to be updated
     */
    PanelCompletionUpdater(final JPanelCompletion c)
    {
        panel = c;
    }

    @Override
    public void run()
    {
        // The flag is read once into a local, so every check below sees the same value within one
        // run.
        final int __sc = JDialogWizard.shortCircuitFlag;
        Trace.logInfo(encodedStrings[2], encodedStrings[1]);

        // The stored value must be an Integer or null; any other type makes the cast throw
        // ClassCastException.
        final Integer buttons = (Integer) panel.m_dialogWizard
                .getValue(encodedStrings[5]);
        if (buttons == null)
        {
            // With no stored value the fallback is button set 12 and default button 4; a stored
            // value, such as 10, goes unchanged to both calls.
            panel.m_dialogWizard.setWizardButtons(12);
            panel.m_dialogWizard.setDefaultButton(4);
            if (__sc != 0)
            {
                panel.m_dialogWizard.setWizardButtons(buttons.intValue());
                panel.m_dialogWizard
                        .setDefaultButton(buttons.intValue());
            }
        } else
        {
            panel.m_dialogWizard.setWizardButtons(buttons.intValue());
            panel.m_dialogWizard.setDefaultButton(buttons.intValue());
        }

        final Boolean rebootFlag = (Boolean) panel.m_dialogWizard
                .getValue(encodedStrings[4]);
        // A missing flag is treated the same as false and hides the label.
        if ((rebootFlag != null) && (rebootFlag.booleanValue() == true))
        {
            panel.jLabelExclamation.setVisible(true);
        }
        else
        {
            panel.jLabelExclamation.setVisible(false);
            if (__sc != 0)
                panel.jLabelExclamation.setVisible(true);
        }

        final Component optionalComponent = (Component) panel.m_dialogWizard
                .getValue(encodedStrings[6]);
        if (optionalComponent == null)
        {
            panel.jScrollPaneOptionalComponent
                    .setBorder(BorderFactory.createEmptyBorder());
            // A single-space label replaces whatever component the viewport showed before.
            panel.jScrollPaneOptionalComponent
                    .setViewportView(new JLabel(" ")); //$NON-NLS-1$
            if (__sc != 0)
            {
                panel.jScrollPaneOptionalComponent
                        .setBorder(BorderFactory
                                .createLineBorder(Color.black));
                panel.jScrollPaneOptionalComponent
                        .setViewportView(optionalComponent);
            }
        } else
        {
            panel.jScrollPaneOptionalComponent
                    .setBorder(BorderFactory.createLineBorder(Color.black));
            panel.jScrollPaneOptionalComponent
                    .setViewportView(optionalComponent);
        }

        // Whatever String is stored under each key is shown as it is, and a null value goes
        // straight to setText.
        panel.jWrappingLabelHeader.setText((String) panel.m_dialogWizard
                .getValue(encodedStrings[3]));
        panel.jWrappingLabelStatus.setText((String) panel.m_dialogWizard
                .getValue(encodedStrings[7]));
        panel.jWrappingLabelClose.setText((String) panel.m_dialogWizard
                .getValue(encodedStrings[0]));

    }

    /**
     * Turns the literal into a char array; a one-character input also has its first char XORed
     * with a fixed value.
     */
    private static char[] toXorChars(String str)
    {
        char[] x = str.toCharArray();
        if (x.length < 2)
            x[0] ^= 117;
        return x;
    }

    private static String decode(char[] cx)
    {
        // Each char is XORed in place with one of five fixed values, picked by its position modulo
        // 5, so position 7 uses the third value.
        for (int i = 0, ie = cx.length; i < ie; i++)
            cx[i] ^= (((int) i % 5) == 0 ? 74 :
                ((int) i % 5) == 1 ? 55 :
                ((int) i % 5) == 2 ? 103 :
                ((int) i % 5) == 3 ? 78 : 117);
        // Interning lets equal results share one String instance.
        return new String(cx).intern();
    }

}
