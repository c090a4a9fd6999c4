/*
 * Runnable that sets the sheet's cursor back to the standard default cursor, the counterpart of
 * ShowWaitCursorTask.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.Cursor;

/**
 *  Show default cursor
 */
class ShowDefaultCursorTask implements Runnable {
  final JDialogPropertySheet sheet;

  ShowDefaultCursorTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    sheet.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }
}
