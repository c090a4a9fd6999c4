/*
 * Forwards each action event it receives to the sheet's helpActionPerformed, so that the help
 * handling itself stays inside the sheet.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Action listener for the help button
 */
class PropertySheetHelpListener implements ActionListener {
  final JDialogPropertySheet sheet;

  PropertySheetHelpListener(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    sheet.helpActionPerformed(e);
  }
}
