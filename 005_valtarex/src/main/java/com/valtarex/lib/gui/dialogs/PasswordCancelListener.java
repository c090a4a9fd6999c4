/*
 * Forwards each action event, unchanged, to the static JDialogPassword.cancelPressedFor, together
 * with the dialog this listener was built for.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordCancelListener implements ActionListener {

    final JDialogPassword dialog;

    PasswordCancelListener(JDialogPassword _dialog) {
        dialog = _dialog;
    }

    public void actionPerformed(ActionEvent aevent) {
        JDialogPassword.cancelPressedFor(dialog, aevent);
    } // actionPerformed

} // PasswordCancelListener
