/*
 * Each flag is a single distinct bit, so callers combine flags with OR; for example, FINISH |
 * CANCEL gives 12.
 */
package com.valtarex.lib.gui.wizards;

/**
 * Bit flags identifying the wizard buttons.
 */
public class JWizardButton
{

    public static final int BACK   = 0x0001;
    public static final int NEXT   = 0x0002;
    public static final int FINISH = 0x0004;
    public static final int CANCEL = 0x0008;
    public static final int DONE   = 0x0010;

}
