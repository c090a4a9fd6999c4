/*
 * A tree that lets Escape presses without Ctrl or Alt pass unhandled, and is reachable by focus
 * traversal only while it shows at least one row.
 */
package com.valtarex.lib.gui.components;

import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.KeyStroke;

public class JTreeValtarex extends JTree
{
    /**
     * Unmodified ESC key presses are not handled by the tree's key bindings.
     */
    @Override protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        int nKeyCode = e.getKeyCode();
        // Only Ctrl and Alt are checked, so Shift+Escape is passed over too.
        if (!e.isControlDown())
        {
            if (!e.isAltDown())
            {
                if (nKeyCode == KeyEvent.VK_ESCAPE)
                {
                    // Returning false leaves the key event to other handlers.
                    return false;
                }
            }
        }

        return super.processKeyBinding(ks, e, condition, pressed);
    }
    
    @Override
    public boolean isFocusTraversable()
    {
        // With zero visible rows, focus traversal skips the tree.
        return getRowCount() > 0;
    }
}
