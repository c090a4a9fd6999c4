/*
 * Forwards each action event, unchanged, to the static JDialogPassword.okPressedFor, together with
 * the dialog this listener was built for.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PasswordOkListener implements ActionListener {

    final JDialogPassword dialog;

    PasswordOkListener(JDialogPassword _dialog) {
        dialog = _dialog;
    }

    public void actionPerformed(ActionEvent aevent) {
        JDialogPassword.okPressedFor(dialog, aevent);
    } // actionPerformed

} // PasswordOkListener
