package com.valtarex.lib.gui.propsheet;

/**
 *  Switch to the selected tab if the active page is valid
 */
class SelectTabTask implements Runnable {
  final JDialogPropertySheet sheet;

  SelectTabTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    JDialogPropertySheet.showWaitCursor(sheet);

    JDialogPropertySheet.disableButtons(sheet);

    /*  verify the active page */
    if (((InterfacePropertySheetPanel)sheet.jTabbedPane.getComponentAt(
        JDialogPropertySheet.getActivePageIndex(sheet))).isPageValid()) {
      /*  page is valid, make the selected tab the active page */
      JDialogPropertySheet.setActivePageIndex(sheet, sheet.jTabbedPane.getSelectedIndex());

      /*  activate the new page */
      ((InterfacePropertySheetPanel)sheet.jTabbedPane.getComponentAt(
          JDialogPropertySheet.getActivePageIndex(sheet))).onSetActive();

      if (JDialogPropertySheet.reselectActivePage) {
        /*  reset the selected tab */
        sheet.jTabbedPane.setSelectedIndex(JDialogPropertySheet.getActivePageIndex(sheet));
      }
    } else {
      /*  page is invalid, reset the tab selection */
      sheet.jTabbedPane.setSelectedIndex(JDialogPropertySheet.getActivePageIndex(sheet));
    }

    JDialogPropertySheet.enableButtons(sheet);

    JDialogPropertySheet.showDefaultCursor(sheet);
  }
}
