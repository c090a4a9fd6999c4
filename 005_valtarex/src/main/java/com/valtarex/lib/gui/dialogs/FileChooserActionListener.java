/*
 * When the chooser fires an action, copies its selected file into the dialog, and marks that no
 * file was chosen when the selection is null.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

class FileChooserActionListener implements ActionListener {

    final JFileChooserDialog dialog;

    FileChooserActionListener( final JFileChooserDialog _dialog) {
        this.dialog = _dialog;
    } // FileChooserActionListener

    public void actionPerformed(ActionEvent e) {

        // The source is cast to JFileChooser, so this listener must only be registered on a file
        // chooser; any other source throws ClassCastException.
        final JFileChooser jfc = (JFileChooser) e.getSource();

        JFileChooserDialog.setSelectedFileField(dialog, jfc.getSelectedFile());
        if (JFileChooserDialog.getSelectedFileField(dialog) == null) {
            JFileChooserDialog.setNoFileSelected(dialog, true);
        } // if
    } // actionPerformed

}
