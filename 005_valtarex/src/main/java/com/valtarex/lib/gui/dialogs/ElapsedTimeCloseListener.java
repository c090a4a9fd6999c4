/*
 * Treats closing the elapsed-time dialog's window as a cancel: it raises the dialog's cancel flag,
 * hides the dialog, then notifies the cancel listeners.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ElapsedTimeCloseListener extends WindowAdapter {

    final JDialogElapsedTime               dialog;

    ElapsedTimeCloseListener(
            final JDialogElapsedTime dialog) {
        super();
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {

        JDialogElapsedTime.setCancelFlag(dialog, true);
        dialog.setVisible(false);

        // A window close has no ActionEvent of its own, so null is passed to the listeners.
        dialog.fireCancelButtonPressed(null);

    } // windowClosing

}
