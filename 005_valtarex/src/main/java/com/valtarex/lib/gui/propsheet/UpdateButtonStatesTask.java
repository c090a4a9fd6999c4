package com.valtarex.lib.gui.propsheet;

/**
 *  Disable all the buttons, remembering the state of the apply button
 */
class UpdateButtonStatesTask implements Runnable {
  final JDialogPropertySheet sheet;

  UpdateButtonStatesTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    /*  save the enabled state of the apply button */
    JDialogPropertySheet.setApplyEnabledState(sheet, sheet.jButtonApply.isEnabled());

    /*  always disable the apply button */
    sheet.jButtonApply.setEnabled(false);

    /*  always disable the OK button */
    sheet.jButtonOK.setEnabled(false);

    /*  always disable the cancel button */
    sheet.jButtonCancel.setEnabled(false);

    /*  always disable the Help button */
    sheet.jButtonHelp.setEnabled(false);
  }
}
