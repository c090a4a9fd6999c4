/*
 * Runnable that hides the component given at construction when run, so that the hide can be
 * deferred to whichever thread runs it.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.Component;

class HideComponentTask implements Runnable {
  final JDialogPropertySheet sheet;
  final Component component;

  HideComponentTask(JDialogPropertySheet sheet, Component component) {
    this.sheet = sheet;
    this.component = component;
  }

  @Override
  public void run() {
    component.setVisible(false);
  }
}
