/*
 * Relays each action event unchanged to the settings dialog's close method, keeping the listener
 * apart from the closing logic.
 */
package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TraceSettingsCloseListener implements ActionListener
{
  TraceSettingsCloseListener( JDialogTraceSettings jDialogTraceSettings )
  {
    settings = jDialogTraceSettings;
  }

  public void actionPerformed( ActionEvent ev )
  {
    settings.close( ev );
  }

  final JDialogTraceSettings settings;
}
