/*
 * Runnable that makes the stored component visible and then requests focus within its window; it
 * shows first because a hidden component cannot take focus.
 */
package com.valtarex.lib.gui.propsheet;

import java.awt.Component;

class ShowComponentTask implements Runnable {
  final JDialogPropertySheet sheet;
  final Component component;

  ShowComponentTask(JDialogPropertySheet sheet, Component component) {
    this.sheet = sheet;
    this.component = component;
  }

  @Override
  public void run() {
    component.setVisible(true);
    component.requestFocusInWindow();
  }
}
