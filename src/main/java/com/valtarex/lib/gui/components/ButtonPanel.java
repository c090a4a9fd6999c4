/*
 * Gives every button in a panel the largest preferred width and height found among them, so the
 * buttons line up at one size.
 */
package com.valtarex.lib.gui.components;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public class ButtonPanel
{
    public ButtonPanel()
    {
    }

    public static void equalize(JPanel panelButtons)
    {
        Component aButtons[] = panelButtons.getComponents();

        int nMaxWidth = 0;
        int nMaxHeight = 0;

        int n = 0;

        for(n=0;n<aButtons.length;n++)
        {
            if (aButtons[n] instanceof AbstractButton)
            {
                AbstractButton buttonNext = (AbstractButton)aButtons[n];

                Dimension dimButton = buttonNext.getPreferredSize();

                if (dimButton.width > nMaxWidth)
                    nMaxWidth = dimButton.width;

                if (dimButton.height > nMaxHeight)
                    nMaxHeight = dimButton.height;
            }
            else
            {
                // Nulling the array slot marks a non-button so the second loop skips it.
                aButtons[n] = null;
            }
        }

        // With no buttons, or only zero-size ones, nothing is resized.
        if (nMaxWidth > 0 &&
            nMaxHeight > 0)
        {
            Dimension dimMax = new Dimension(nMaxWidth,nMaxHeight);

            for(n=0;n<aButtons.length;n++)
            {
                if (aButtons[n] != null)
                {
                    AbstractButton buttonNext = (AbstractButton)aButtons[n];

                    // Setting the minimum as well keeps layouts from shrinking a button below the
                    // shared size.
                    buttonNext.setPreferredSize(dimMax);
                    buttonNext.setMinimumSize(dimMax);
                }
            }
        }

        // Invalidating makes the next layout pass use the new sizes.
        panelButtons.invalidate();
    }
}
