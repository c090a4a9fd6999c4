/*
 * Runs on the event thread on behalf of Message.show when that is called from another thread. It
 * shows the message dialog for the given parent and then, if a focus target was given, requests
 * focus for it.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.Component;

final class ShowMessageRunnable implements Runnable {

    final Component component;
    final String message;
    final Component focusTarget;
    
    ShowMessageRunnable(final Component component, final String message, final Component focusTarget) {
        this.component = component;
        this.message = message;
        this.focusTarget = focusTarget;
    }
    
    public void run() {
        JOptionPaneFixedSize.showMessageDialog(component, message);
        if (focusTarget != null) {
            focusTarget.requestFocus();
        }        
    }

}
