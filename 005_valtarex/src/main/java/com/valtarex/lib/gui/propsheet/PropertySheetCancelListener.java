/*
 * Forwards each action event it receives to the sheet's cancelActionPerformed, so that the cancel
 * handling itself stays inside the sheet.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Action listener for the cancel button
 */
class PropertySheetCancelListener implements ActionListener {
  final JDialogPropertySheet sheet;

  PropertySheetCancelListener(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    sheet.cancelActionPerformed(e);
  }
}
