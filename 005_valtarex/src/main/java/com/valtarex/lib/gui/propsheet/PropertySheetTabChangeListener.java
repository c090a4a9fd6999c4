package com.valtarex.lib.gui.propsheet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  Change listener forwarding change events to the property sheet
 */
class PropertySheetTabChangeListener implements ChangeListener {
  final JDialogPropertySheet sheet;

  PropertySheetTabChangeListener(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    sheet.tabStateChanged(e);
  }
}
