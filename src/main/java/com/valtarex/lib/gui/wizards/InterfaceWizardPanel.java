/*
 * Callbacks a wizard drives on each panel: identity, lifecycle hooks and navigation results.
 */
package com.valtarex.lib.gui.wizards;

public interface InterfaceWizardPanel
{
    public String getTitle();
    public int    getID();
    public void   onInit();
    public void   onSetActive();
    public int    onNext();
    public int    onBack();
    public boolean onFinish();
    public void   onDestroy();
}
