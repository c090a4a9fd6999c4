// Stand-in for the management host's plug-in API (com.valtarex.dsview.external.nmmapi): only the members the plug-in uses.
package com.valtarex.dsview.external.nmmapi.controller;

/** Base of the controllers behind the host's forms: the host hands it its ControllerData, calls initialize and
 *  populateCard, then the execute<Action> method of the button pressed (by name). */
public abstract class WizardController
{
    private ControllerData m_cd;

    public void setControllerData(ControllerData cd) { m_cd = cd; }
    public ControllerData getControllerData() { return m_cd; }
    public void initialize() { }
    public void populateCard() { }
    public void executeSave() { }
    /** false when the host must keep the form between cards. */
    public boolean isStateless() { return true; }
}
