/*
 * Runnable that calls onHelp on the selected tab's page; the cast requires that tab to be an
 * InterfacePropertySheetPanel.
 */
package com.valtarex.lib.gui.propsheet;

/**
 *  Show help about the selected page
 */
class ShowHelpTask implements Runnable {
  final JDialogPropertySheet sheet;

  ShowHelpTask(JDialogPropertySheet sheet) {
    this.sheet = sheet;
  }

  @Override
  public void run() {
    ((InterfacePropertySheetPanel)sheet.jTabbedPane.getSelectedComponent())
        .onHelp();
  }
}
