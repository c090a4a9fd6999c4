/*
 * Forwards each action event it receives, unchanged, to the login dialog's onOk method, and keeps
 * no other state.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LoginCancelListener implements ActionListener {

    final JDialogLogin dialog;

    LoginCancelListener(JDialogLogin _dialog) {
        dialog = _dialog;
    }

    public void actionPerformed(ActionEvent aevent) {
        dialog.onOk(aevent);
    } // actionPerformed

} // LoginCancelListener
