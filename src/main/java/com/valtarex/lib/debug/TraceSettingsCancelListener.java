/*
 * Forwards each action event it receives to the settings dialog's onCancel method, so the dialog
 * itself holds the cancel logic.
 */
package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TraceSettingsCancelListener implements ActionListener
{
  TraceSettingsCancelListener( JDialogTraceSettings jDialogTraceSettings )
  {
    settings = jDialogTraceSettings;
  }

  public void actionPerformed( ActionEvent ev )
  {
    settings.onCancel( ev );
  }

  final JDialogTraceSettings settings;
}
