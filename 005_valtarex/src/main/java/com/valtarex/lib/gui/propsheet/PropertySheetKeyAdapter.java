package com.valtarex.lib.gui.propsheet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 *  Key adapter forwarding key presses to the property sheet
 */
class PropertySheetKeyAdapter extends KeyAdapter {
  final JDialogPropertySheet sheet;

  PropertySheetKeyAdapter(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    sheet.handleKeyPressed(e);
  }
}
