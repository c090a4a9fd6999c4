/*
 * Forwards window-closing events, unchanged, to the static JDialogPassword.windowClosingFor with
 * its dialog; other window events fall to WindowAdapter's empty defaults.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PasswordCloseListener extends WindowAdapter {

    final JDialogPassword               dialog;

    PasswordCloseListener( final JDialogPassword dialog) {
        super();
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        JDialogPassword.windowClosingFor(dialog,e);        
    } // windowClosing

}
