package com.valtarex.lib.gui.panels;

import java.awt.event.KeyAdapter;

/**
 *  Key adapter for an event trapping panel
 */
class EventTrappingKeyAdapter extends KeyAdapter {
  final EventTrappingPanel panel;

  EventTrappingKeyAdapter(EventTrappingPanel panel) {
    this.panel = panel;
  }
}
