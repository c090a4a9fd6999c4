package com.valtarex.kelpiePlugin.controllers;

/**
 * This class represents the rip overview controller of the kelpie plugin.
 */
public class RipOverviewController extends BaseController
{
    public static final String FORMID = "ripOverview";

    /**
     * Loads ripOverview.xml once, when this class is first initialized.
     */
    static
    {
        PanelDefinition.loadXmlPanel(FORMID);
    }
}
