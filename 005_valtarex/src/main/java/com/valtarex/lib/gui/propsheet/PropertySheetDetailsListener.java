/*
 * Forwards each action event it receives to the sheet's detailsActionPerformed, so that the
 * details handling itself stays inside the sheet.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  Action listener for the details button
 */
class PropertySheetDetailsListener implements ActionListener {
  final JDialogPropertySheet sheet;

  PropertySheetDetailsListener(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    sheet.detailsActionPerformed(e);
  }
}
