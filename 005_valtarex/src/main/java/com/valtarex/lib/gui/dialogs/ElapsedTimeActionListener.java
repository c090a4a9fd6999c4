/*
 * Forwards each action event it receives, unchanged, to the elapsed-time dialog's handleCancel
 * method, and keeps no state besides that dialog.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ElapsedTimeActionListener implements ActionListener {

    final JDialogElapsedTime dialog;

    ElapsedTimeActionListener(JDialogElapsedTime _dialog) {
        dialog = _dialog;
    }

    public void actionPerformed(ActionEvent aevent) {
        dialog.handleCancel(aevent);
    } // actionPerformed

} // ElapsedTimeActionListener
