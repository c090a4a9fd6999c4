/*
 * Runnable that, when run, passes its sheet to the static resetSheet, the same as the other reset
 * tasks.
 */
package com.valtarex.lib.gui.propsheet;

/**
 *  Reset the sheet
 */
class ResetSheetTask implements Runnable {
  final JDialogPropertySheet sheet;

  ResetSheetTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    JDialogPropertySheet.resetSheet(sheet);
  }
}
