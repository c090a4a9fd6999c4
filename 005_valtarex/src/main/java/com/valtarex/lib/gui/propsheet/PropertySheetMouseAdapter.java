package com.valtarex.lib.gui.propsheet;

import java.awt.event.MouseAdapter;

/**
 *  Mouse adapter for the property sheet
 */
class PropertySheetMouseAdapter extends MouseAdapter {
  final JDialogPropertySheet sheet;

  PropertySheetMouseAdapter(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }
}
