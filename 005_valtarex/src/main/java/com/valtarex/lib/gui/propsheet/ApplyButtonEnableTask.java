package com.valtarex.lib.gui.propsheet;

/**
 *  Disable or enable the apply button depending on the state
 */
class ApplyButtonEnableTask implements Runnable {
  final JDialogPropertySheet sheet;
  final boolean enabled;

  ApplyButtonEnableTask(JDialogPropertySheet sheet, boolean enabled) {
    this.sheet = sheet;
    this.enabled = enabled;
  }

  @Override
  public void run() {
    sheet.jButtonApply.setEnabled(enabled);
  }
}
