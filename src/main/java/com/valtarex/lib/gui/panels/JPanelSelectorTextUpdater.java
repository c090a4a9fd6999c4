/*
 * Runnable that applies the text captured at construction to the captured selector button when
 * run, so later changes by the caller do not affect it.
 */
package com.valtarex.lib.gui.panels;

/**
 *  Set the text of a selector button
 */
class JPanelSelectorTextUpdater implements Runnable {
  final JPanelSelector panel;
  final ButtonSelector button;
  final String sNewText;

  JPanelSelectorTextUpdater(JPanelSelector panel, ButtonSelector button,
    String sNewText) {
    this.panel = panel;
    this.button = button;
    this.sNewText = sNewText;
  }

  @Override
  public void run() {
    button.setText(sNewText);
  }
}
