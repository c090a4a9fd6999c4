/*
 * Builds and shows a modal option dialog on whichever thread runs it, then records the option the
 * user picked. The message goes into a wrapping label inside a grid-bag panel, and that panel
 * becomes the JOptionPane's message. The caller supplies the option and message types. After the
 * dialog closes, the choice is left in chosenOption for the caller and copied into
 * Message.m_nRvalue.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.gui.components.JWrappingLabel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class ReasonMessageResultRunnable implements Runnable {

    final int       optionType;
    final boolean   bWrapText;
    final int       messageType;
    final String    message;
    final Component parent;
    final String    title;
    /**
     * -1 means no option was recorded; it stays -1 when the pane's value is neither null nor an
     * Integer.
     */
    int             chosenOption = -1;

    ReasonMessageResultRunnable(final int optionType,
            final boolean bWrapText,
            final String message,
            final int messageType,
            final Component parent,
            final String title) {

        this.optionType = optionType;
        this.bWrapText = bWrapText;
        this.message = message;
        this.messageType = messageType;
        this.parent = parent;
        this.title = title;

    }

    public void run() {
        final JPanel content = new JPanel();
        final JOptionPane pane = new JOptionPane();
        pane.setOptionType(optionType);
        content.setLayout(new GridBagLayout());

        // Only the wrapped branch fixes the label at Message.DEFAULT_COLUMN_COUNT columns; the
        // other branch leaves the label at its default width.
        if (bWrapText) {

            final JWrappingLabel wrappedMessageLabel = new JWrappingLabel(message);
            wrappedMessageLabel.setColumns(Message.DEFAULT_COLUMN_COUNT);
            content.add(wrappedMessageLabel,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.BOTH,
                            new Insets(10, 10, 10, 10), 0, 0));

        }
        
        else {

            final JWrappingLabel messageLabel = new JWrappingLabel(message);
            content.add(messageLabel,new GridBagConstraints
            		(0, 0, 1, 1, 1.0, 1.0,
                            GridBagConstraints.NORTHWEST,
                            GridBagConstraints.BOTH,
                            new Insets(10,10,10,10), 0, 0));

        }

        pane.setMessageType(messageType);
        pane.setMessage(content);

        Dialog dialog;

        if (parent instanceof Dialog) {
            dialog = pane.createDialog((Dialog) parent, title);

        } else {
            dialog = pane.createDialog(parent, title);
        }

        content.doLayout();
        dialog.pack();
        // The dialog from createDialog is modal, so show blocks here until the user dismisses it;
        // dispose then releases its window resources.
        dialog.show();
        dialog.dispose();

        Object result = pane.getValue();
        // A null value means the window was closed without pressing a button. Example: with a
        // yes/no option type, pressing No yields Integer 1, so chosenOption becomes 1.
        if (result == null) {
            chosenOption = -1;
        }
        if (result instanceof Integer) {
            int returnValue = ((Integer) result).intValue();
            chosenOption = returnValue;
        }
        Message.m_nRvalue = chosenOption;
    }
}
