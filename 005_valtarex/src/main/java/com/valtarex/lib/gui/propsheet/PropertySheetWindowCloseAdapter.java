package com.valtarex.lib.gui.propsheet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  Window adapter forwarding window closing to the property sheet
 */
class PropertySheetWindowCloseAdapter extends WindowAdapter {
  final JDialogPropertySheet sheet;

  PropertySheetWindowCloseAdapter(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  /**
   *  Window listener method for dialog close
   *
   * @param e
   */
  @Override
  public void windowClosing(WindowEvent e) {
    sheet.handleWindowClosing(e);
  }
}
