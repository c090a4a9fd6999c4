/*
 * Raises its dialog in front of other windows when that dialog first opens; it also holds the
 * MessageDialogRunnable that registered it.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

class DialogFrontListener extends WindowAdapter {
    
    final JDialog         dialog;
    
    final MessageDialogRunnable owner;
    
    DialogFrontListener(final MessageDialogRunnable owner, final JDialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
    }

    public void windowOpened(WindowEvent e) {
        dialog.toFront();
    }
}
