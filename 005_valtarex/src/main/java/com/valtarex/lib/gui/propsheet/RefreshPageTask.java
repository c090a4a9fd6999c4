/*
 * Runnable that, when run, passes its sheet to the static refreshPage, deferring the page refresh.
 */
package com.valtarex.lib.gui.propsheet;

/**
 *  Refresh the page
 */
class RefreshPageTask implements Runnable {
  final JDialogPropertySheet sheet;

  RefreshPageTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    JDialogPropertySheet.refreshPage(sheet);
  }
}
