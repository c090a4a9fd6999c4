/*
 * Runnable that, when run, passes its sheet to the static refreshSheet, deferring the sheet
 * refresh.
 */
package com.valtarex.lib.gui.propsheet;

/**
 *  Refresh the sheet
 */
class RefreshSheetTask implements Runnable {
  final JDialogPropertySheet sheet;

  RefreshSheetTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    JDialogPropertySheet.refreshSheet(sheet);
  }
}
