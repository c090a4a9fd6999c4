/*
 * Hands each action event it receives to the settings dialog's onOk method, which carries out the
 * OK action.
 */
package com.valtarex.lib.debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TraceSettingsOkListener implements ActionListener
{
  TraceSettingsOkListener( JDialogTraceSettings jDialogTraceSettings )
  {
    settings = jDialogTraceSettings;
  }

  public void actionPerformed( ActionEvent ev )
  {
    settings.onOk( ev );
  }

  final JDialogTraceSettings settings;
}
