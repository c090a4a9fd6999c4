/*
 * Runnable that sets the sheet's cursor to the wait cursor when run; ShowDefaultCursorTask sets it
 * back.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.Cursor;

/**
 *  Show wait cursor
 */
class ShowWaitCursorTask implements Runnable {
  final JDialogPropertySheet sheet;

  ShowWaitCursorTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    sheet.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }
}
