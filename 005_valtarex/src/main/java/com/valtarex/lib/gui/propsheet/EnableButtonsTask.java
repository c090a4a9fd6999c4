package com.valtarex.lib.gui.propsheet;

/**
 *  Enable all the buttons
 */
class EnableButtonsTask implements Runnable {
  final JDialogPropertySheet sheet;

  EnableButtonsTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    /*  restore the saved state of the apply button */
    sheet.jButtonApply.setEnabled(JDialogPropertySheet.getApplyEnabledState(sheet));

    /*  always enable the OK button */
    sheet.jButtonOK.setEnabled(true);

    /*  always enable the cancel button */
    sheet.jButtonCancel.setEnabled(true);

    /*  always enable the Help button */
    sheet.jButtonHelp.setEnabled(true);
  }
}
