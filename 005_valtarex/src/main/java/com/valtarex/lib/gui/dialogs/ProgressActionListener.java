/*
 * Forwards each action event it receives, unchanged, to the progress dialog's onCancelClicked
 * method, and keeps no state besides that dialog.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProgressActionListener implements ActionListener {

    final JDialogProgress dialog;

    ProgressActionListener(JDialogProgress _dialog) {
        dialog = _dialog;
    }

    public void actionPerformed(ActionEvent aevent) {
        dialog.onCancelClicked(aevent);
    } // actionPerformed

} // ProgressActionListener
