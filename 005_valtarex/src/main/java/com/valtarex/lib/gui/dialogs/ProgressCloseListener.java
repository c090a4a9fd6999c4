/*
 * Treats closing the progress dialog's window as a cancel. It raises the dialog's cancel flag and
 * then fires the cancel listeners with a null event, leaving the window visible.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProgressCloseListener extends WindowAdapter {

    final JDialogProgress               dialog;

    ProgressCloseListener( final JDialogProgress dialog) {
        super();
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {

        JDialogProgress.setCancelFlag(dialog, true);

        dialog.fireCancelButtonPressed(null);

    } // windowClosing

}
