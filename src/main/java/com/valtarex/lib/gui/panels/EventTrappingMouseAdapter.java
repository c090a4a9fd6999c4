package com.valtarex.lib.gui.panels;

import java.awt.event.MouseAdapter;

/**
 *  Mouse adapter for an event trapping panel
 */
class EventTrappingMouseAdapter extends MouseAdapter {
  final EventTrappingPanel panel;

  EventTrappingMouseAdapter(EventTrappingPanel panel) {
    this.panel = panel;
  }
}
