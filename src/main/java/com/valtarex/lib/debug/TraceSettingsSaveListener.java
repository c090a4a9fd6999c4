/*
 * Passes each action event straight to the settings dialog's saveSettings method, so the dialog
 * itself performs the save.
 */
package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TraceSettingsSaveListener implements ActionListener
{
  TraceSettingsSaveListener( JDialogTraceSettings jDialogTraceSettings )
  {
    settings = jDialogTraceSettings;
  }

  public void actionPerformed( ActionEvent ev )
  {
    settings.saveSettings( ev );
  }

  final JDialogTraceSettings settings;
}
