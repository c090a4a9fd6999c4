package com.valtarex.lib.gui.propsheet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 *  Key adapter forwarding key presses to the property sheet
 */
class PropertySheetSecondKeyAdapter extends KeyAdapter {
  final JDialogPropertySheet sheet;

  PropertySheetSecondKeyAdapter(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    sheet.handleOtherKeyPressed(e);
  }
}
