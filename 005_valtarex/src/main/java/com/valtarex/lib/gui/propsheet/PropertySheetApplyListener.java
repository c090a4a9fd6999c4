/*
 * Forwards each action event it receives to the sheet's applyActionPerformed, so that the apply
 * handling itself stays inside the sheet.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Action listener for the apply button
 */
class PropertySheetApplyListener implements ActionListener {
  final JDialogPropertySheet sheet;

  PropertySheetApplyListener(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    sheet.applyActionPerformed(e);
  }
}
