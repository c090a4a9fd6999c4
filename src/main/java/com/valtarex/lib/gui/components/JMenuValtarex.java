/*
 * A menu that focus traversal never stops on.
 */
package com.valtarex.lib.gui.components;

import javax.swing.JMenu;

public class JMenuValtarex extends JMenu
{
    public boolean isFocusTraversable()
    {
        return false;
    }
}
