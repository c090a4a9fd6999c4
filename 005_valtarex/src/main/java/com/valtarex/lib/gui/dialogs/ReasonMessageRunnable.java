/*
 * Builds and shows a modal information dialog on whichever thread runs it. The message sits in a
 * wrapping label of Message.DEFAULT_COLUMN_COUNT columns inside a grid-bag panel. It returns
 * nothing and records no choice.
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

final class ReasonMessageRunnable implements Runnable {

    final String    message;
    final Component parent;
    final String    title;

    ReasonMessageRunnable(final String message, final Component parent, final String title) {
        this.message = message;
        this.parent = parent;
        this.title = title;

    }

    public void run() {
        final JPanel content = new JPanel();
        final JOptionPane pane = new JOptionPane();

        content.setLayout(new GridBagLayout());
        final JWrappingLabel wrappedMessageLabel = new JWrappingLabel(message);
        wrappedMessageLabel.setColumns(Message.DEFAULT_COLUMN_COUNT);
        content.add(wrappedMessageLabel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.NORTHWEST,
                        GridBagConstraints.BOTH,
                        new Insets(10,10,10,10), 0, 0));
        // 1 is JOptionPane.INFORMATION_MESSAGE.
        pane.setMessageType(1);
        pane.setMessage(content);

        Dialog dialog;

        if (parent instanceof Dialog) {
            dialog = pane.createDialog((Dialog) parent, title);

            if (Message.forceInvokeFlag != 0) {
                dialog = pane.createDialog((Frame) parent, title);
            }
        } else {
            dialog = pane.createDialog(parent, title);
        }

        // The panel is laid out before pack, so the dialog is sized from the label's laid-out
        // size.
        content.doLayout();
        dialog.pack();
        // Modal, so this call blocks until the user dismisses the dialog; dispose then frees its
        // window.
        dialog.show();
        dialog.dispose();

    }

}
