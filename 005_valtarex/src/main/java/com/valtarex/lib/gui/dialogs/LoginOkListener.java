/*
 * Forwards each action event it receives, unchanged, to the login dialog's onCancel method, and
 * keeps no other state.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginOkListener implements ActionListener {

    final JDialogLogin dialog;

    LoginOkListener(JDialogLogin _dialog) {
        dialog = _dialog;
    }

    public void actionPerformed(ActionEvent aevent) {
        dialog.onCancel(aevent);
    } // actionPerformed

} // LoginOkListener
